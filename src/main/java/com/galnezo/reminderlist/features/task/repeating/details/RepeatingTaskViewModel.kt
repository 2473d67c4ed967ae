/*
 * Holds the editor state of one repeating task and turns the screen's actions into state updates
 * and one-off events. Initialize either loads the stored task or builds a create-mode state, which
 * a bookmark or a regular task can then fill, each with its checklist duplicated first. Later
 * actions edit the time, reminder, checklist, list, tags and priority in the state, while the
 * repetition arrives through the result bus. SaveTask runs a chain of checks that can end in
 * navigation, an error or a request for confirmation before the usecase writes the task; a success
 * is tracked, refreshes the timeline and sends TaskSaved. Cancel drops an unsaved checklist, and
 * Retry deletes the series.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import app.theme.fromCharSequence
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.common.picker.priority.NoteStateHolder
import com.galnezo.reminderlist.common.picker.priority.PriorityAction
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbBookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.TaskEntity
import com.galnezo.reminderlist.features.checklist.UpdatedChecklist
import com.galnezo.reminderlist.features.checklist.metadata
import com.galnezo.reminderlist.features.note.ChecklistState
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.RepetitionState
import com.galnezo.reminderlist.features.reminders.datefields.toPattern
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import com.galnezo.reminderlist.features.tags.manage.TagAction
import com.galnezo.reminderlist.features.tags.manage.TagSheetReducer
import com.galnezo.reminderlist.features.tags.manage.toMap
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.widgets.presenter.DialogEvent
import org.threeten.bp.ZonedDateTime

/**
 * Creates, edits and deletes one repeating task. A new task can start from a template (bookmark)
 * or from an existing task; the chosen repetition comes back from the repetition screen as the
 * "task_repetition_mode" result.
 */
class RepeatingTaskViewModel(
    private val repository: RepeatingTaskRepository = DbRepeatingTaskRepository.getInstance(),
    private val checklistRepository: ChecklistRepository = DbChecklistRepository.getInstance(),
    private val usecase: CreateTaskUsecase = UserAwareTaskUsecase(),
) : StateViewModel<RepeatingTaskState>(RepeatingTaskState()) {

    /**
     * Applies priority actions by copying the chosen priority into the state.
     */
    private val stateHolder = NoteStateHolder<RepeatingTaskState> { state, priority -> state.copy(priority = priority) }

    init {
        val bus = ResultBus.defaultBus()
        // A result left from an earlier editor must not reach this one.
        bus.cancelResult(REPETITION_RESULT)
        // The subscription is added to the view model's subscriptions; results of other types are
        // ignored.
        addSubscription(bus.subscribe(REPETITION_RESULT) { result ->
            if (result is RepetitionState) {
                // Consumed on arrival, so the same repetition is applied only once.
                bus.cancelResult(REPETITION_RESULT)
                // The timezone is taken from the result's own metadata, so it always matches the
                // incoming metadata.
                updateState(
                    state.copy(
                        repeatMode = result.mode,
                        metadata = result.metadata,
                        startDate = result.startTime,
                        endTime = result.endTime,
                        timezone = result.metadata.timezone,
                    )
                )
            }
        })
    }

    /**
     * The number of active repeating tasks in the repository.
     */
    suspend fun countRepeatingTasks(): Int = repository.getActiveCount()

    /**
     * Returns the function that ends the subscription.
     */
    fun collectEvents(onEvent: (TransientEvent) -> Unit): () -> Unit = observeEvents(onEvent)

    override fun handleAction(action: UiAction) {
        // Initialize is ignored once loaded, so a new view does not reload and wipe the edits. A
        // bookmark or regular task marks its checklist as to be deleted if unsaved, and a regular
        // task sets the time and start date only when it has a timestamp.
        when (action) {
            is RepeatingTaskAction.Initialize -> if (!state.initialized) load(action)
            is RepeatingTaskAction.UpdateTime -> updateState(state.copy(secondsOfDay = action.time))
            is RepeatingTaskAction.UpdateReminder -> updateState(state.copy(reminder = action.reminder))
            is RepeatingTaskAction.UpdateChecklist -> updateChecklist(action.checklist.id)
            is RepeatingTaskAction.ChecklistCreated -> updateChecklist(action.checklist.id)
            is RepeatingTaskAction.UpdateBoardList -> updateState(state.copy(boardListId = action.list?.id))
            is RepeatingTaskAction.SaveState -> setStateSilently(
                state.copy(savedTitle = action.title, savedDescription = action.description)
            )
            is RepeatingTaskAction.SaveTask -> save(action.title, action.description, action.checklist, action.request)
            is RepeatingTaskAction.Cancel -> cancel()
            is RepeatingTaskAction.Retry -> delete()
            is RepeatingTaskAction.BookmarkLoaded -> updateState(
                state.copy(
                    task = state.task.copy(title = action.bookmark.title, description = action.bookmark.description),
                    priority = action.bookmark.priority,
                    tags = state.tags.copy(tagsToAdd = action.bookmark.tags.toMap()),
                    checklist = ChecklistState(action.bookmark.checklist?.id, true),
                )
            )
            is RepeatingTaskAction.RegularTaskLoaded -> updateState(
                state.copy(
                    task = state.task.copy(title = action.task.title, description = action.task.description),
                    priority = action.task.priority,
                    tags = state.tags.copy(tagsToAdd = action.task.tags.toMap()),
                    checklist = ChecklistState(action.task.checklist?.id, true),
                    reminder = RelativeReminder.parse(action.task.reminder?.relativeTime),
                    secondsOfDay = action.task.timestamp?.time ?: state.secondsOfDay,
                    startDate = action.task.timestamp?.date ?: state.startDate,
                    boardListId = action.task.list?.listId,
                )
            )
            is TagAction -> updateState(state.copy(tags = TagSheetReducer.reduce(state.tags, action)))
            is PriorityAction -> updateState(stateHolder.reduce(state, action))
        }
    }

    private fun load(action: RepeatingTaskAction.Initialize) {
        launch {
            // Counted in both branches, so the edit state and the create state both carry the
            // total.
            val count = repository.getActiveCount()
            val taskId = action.taskId
            if (taskId != null) {
                val task = repository.getById(taskId)
                // An unknown id closes the editor, and the state stays uninitialized.
                if (task == null) {
                    sendEvent(RepeatingTaskEvent.Dismiss)
                    return@launch
                }
                updateState(task.toEditState(count))
                return@launch
            }

            // Create mode starts with empty, initialized tags and default reminder metadata for
            // the given first day of the week.
            updateState(
                state.copy(
                    initialized = true,
                    isCreateMode = true,
                    tags = ManageTagsState(initialized = true),
                    metadata = ReminderMetadata.defaultFor(action.startOfWeek),
                    totalRepeatingTasks = count,
                    fromBookmarkId = action.bookmarkId,
                    fromTaskId = action.regularTaskId,
                )
            )
            // The template's or the task's checklist is copied, so the new series gets its own.
            action.bookmarkId?.let { id ->
                DbBookmarkRepository.getInstance().loadBookmark(id)?.let { bookmark ->
                    dispatch(RepeatingTaskAction.BookmarkLoaded(bookmark.copy(checklist = copyChecklist(bookmark.checklist?.id))))
                }
            }
            // Dispatched after the bookmark's action, so when both ids are given the regular
            // task's fields are applied on top of the bookmark's.
            action.regularTaskId?.let { id ->
                DbNoteRepository.getInstance().loadNote(id)?.let { note ->
                    dispatch(RepeatingTaskAction.RegularTaskLoaded(note.copy(checklist = copyChecklist(note.checklist?.id))))
                }
            }
        }
    }

    /**
     * The copy does not keep the original's state, and for an empty checklist duplicate is asked
     * to skip the copy; a null id, or no copy, leaves the task without a checklist.
     */
    private suspend fun copyChecklist(id: String?) =
        id?.let { checklistRepository.duplicate(it, copyState = false, skipIfEmpty = true)?.metadata() }

    /**
     * The saved task's checklist is never marked for deletion, and its tags start as existing ones
     * rather than ones to add.
     */
    private fun RepeatingTask2.toEditState(count: Int) = state.copy(
        initialized = true,
        isCreateMode = false,
        task = this,
        tags = ManageTagsState(initialized = true, existing = tags.toMap()),
        priority = priority,
        reminder = RelativeReminder.parse(reminder),
        checklist = ChecklistState(checklist?.id, false),
        secondsOfDay = secondsOfDay,
        repeatMode = repeatMode,
        metadata = metadata,
        endTime = endTimestamp,
        startDate = startDate,
        timezone = metadata.timezone,
        boardListId = boardList,
        totalRepeatingTasks = count,
    )

    /**
     * A checklist other than the saved task's is dropped again if the task is never saved.
     */
    private fun updateChecklist(checklistId: String) {
        // If the saved task has checklist A, picking B marks B for deletion, and picking A again
        // clears the mark.
        updateState(state.copy(checklist = ChecklistState(checklistId, checklistId != state.task.checklist?.id)))
    }

    private fun save(title: String, description: String, checklist: UpdatedChecklist?, trigger: SaveTrigger) {
        // Before loading, only a back press does anything, and it simply leaves.
        if (!state.initialized) {
            if (trigger == SaveTrigger.BACK_REQUESTED) sendEvent(RepeatingTaskEvent.NavigateBack)
            return
        }
        // An edited checklist counts as a change even when the title and the other fields are
        // untouched.
        val changed = state.hasChangesForUpdate(title, description) || checklist?.updated == true
        if (!changed) {
            // Nothing to save: back leaves once the checklist is idle, done on a new task asks for a title.
            when {
                trigger == SaveTrigger.BACK_REQUESTED -> sendEvent(RepeatingTaskEvent.Retry)
                state.isCreateMode -> sendEvent(titleMissing())
                else -> sendEvent(RepeatingTaskEvent.NavigateBack)
            }
            return
        }
        // Leaving with unsaved changes asks whether to drop them.
        if (trigger == SaveTrigger.BACK_REQUESTED) {
            sendEvent(RepeatingTaskEvent.Close)
            return
        }
        if (title.isBlank()) {
            sendEvent(titleMissing())
            return
        }
        val endTime = state.endTime
        // Only the dates are compared: an end on the start day passes, while an end on the 9th for
        // a start on the 10th is rejected.
        if (endTime != null && endTime.toLocalDate() < state.startDate) {
            sendEvent(
                RepeatingTaskEvent.SaveError(fromResource(R.string.repeating_task_end_before_start_error), state.repeatMode, "repetition")
            )
            return
        }
        // Changing an existing series rewrites its coming tasks, so it is confirmed first.
        if (!state.isCreateMode && trigger != SaveTrigger.SAVE_CONFIRMED) {
            // Reset is the confirmation request; a confirmed save comes back with SAVE_CONFIRMED
            // and passes this check.
            sendEvent(RepeatingTaskEvent.Reset)
            return
        }

        // A snapshot, so the coroutine below saves and compares the state as it was when saving
        // began.
        val current = state
        // A newly edited checklist replaces the stored one, the chosen timezone goes into the
        // metadata, and updatedAt is the current epoch second.
        val task = current.task.copy(
            title = title,
            description = description,
            priority = current.priority,
            reminder = current.reminder?.toPattern(),
            checklist = checklist?.checklist?.metadata() ?: current.task.checklist,
            repeatMode = current.repeatMode,
            secondsOfDay = current.secondsOfDay,
            metadata = current.metadata.copy(timezone = current.timezone),
            startDate = current.startDate,
            endTimestamp = current.endTime,
            boardList = current.boardListId,
            updatedAt = ZonedDateTime.now().toEpochSecond(),
        )
        // The dialog is dismissed silently before the save; afterwards a second Dismiss either
        // reports the message or closes quietly.
        sendEvent(DialogEvent.DismissSilently)
        launch {
            val tagsToAdd = current.tags.tagsToAdd.values.toSet()
            val (saved, message) = if (current.isCreateMode) {
                usecase.createRepeatingTask(task, tagsToAdd)
            } else {
                // The entity pairs the stored task with the edited one, and the coming tasks are
                // regenerated only when the schedule or the end time changed.
                val entity = TaskEntity(current.task, task)
                usecase.updateRepeatingTask(
                    entity,
                    tagsToAdd,
                    current.tags.tagsToRemove.values.toSet(),
                    entity.scheduleChanged() || entity.endTimeChanged()
                )
            }
            // Nothing was saved: the usecase's message is shown and the editor stays open.
            if (saved == null) {
                sendEvent(DialogEvent.Dismiss.fromString(message))
                return@launch
            }
            sendEvent(DialogEvent.Dismiss())
            if (current.isCreateMode) {
                track(Events.repeatingTaskCreated(saved.repeatMode.label, saved.metadata.interval))
            } else {
                // The flags report whether the text, the repetition, the checklist and the end
                // time changed, each compared with the stored task.
                track(
                    Events.repeatingTaskUpdated(
                        saved.repeatMode.label,
                        saved.metadata.interval,
                        title != current.task.title || description != current.task.description,
                        saved.repeatMode != current.task.repeatMode || saved.metadata != current.task.metadata,
                        checklist?.updated == true,
                        saved.endTimestamp != current.task.endTimestamp
                    )
                )
            }
            // The timeline is refreshed before TaskSaved is sent.
            ResultBus.updateTimeline()
            sendEvent(RepeatingTaskEvent.TaskSaved(saved))
        }
    }

    private fun titleMissing() = RepeatingTaskEvent.SaveError(
        fromResource(R.string.repeating_task_title_missing_error), state.repeatMode, "title"
    )

    /**
     * Leaves without saving; a checklist made for this editor and never saved is deleted.
     */
    private fun cancel() {
        val checklist = state.checklist
        launch {
            // Only a checklist that is marked for deletion and has an id is deleted, and the
            // editor leaves after that deletion finishes.
            if (checklist.deleteIfNotSaved && checklist.checklistId != null) {
                checklistRepository.deleteChecklist(checklist.checklistId)
            }
            sendEvent(RepeatingTaskEvent.NavigateBack)
        }
    }

    private fun delete() {
        // A task that was never saved has nothing to delete, so this just cancels.
        if (state.isCreateMode) {
            cancel()
            return
        }
        val task = state.task
        sendEvent(DialogEvent.DismissSilently)
        launch {
            // A failed delete shows the usecase's message and keeps the editor open.
            val (deleted, message) = usecase.deleteRepeatingTask(task)
            if (!deleted) {
                sendEvent(DialogEvent.Dismiss.fromString(message))
                return@launch
            }
            sendEvent(DialogEvent.Dismiss())
            track(Events.repeatingTaskDeleted(task.repeatMode.label))
            ResultBus.updateTimeline()
            sendEvent(RepeatingTaskEvent.TaskDeleted(task.taskId))
        }
    }

    private companion object {
        /**
         * The key under which the repetition screen publishes its result.
         */
        const val REPETITION_RESULT = "task_repetition_mode"
    }
}
