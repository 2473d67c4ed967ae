/*
 * Holds the state of one note screen and turns each UI action into state changes, one-shot events
 * or coroutine work against the note, bookmark, board and checklist repositories. A screen starts
 * through loadNote, which fills edit state from a stored note, or loadNewNote, which fills create
 * state from the caller's extras; the mode set there decides whether a later save creates or
 * updates. Both save paths build a Note and pass it to saveNote(note, notify), which adds the
 * reminder and list order from state, writes through the repository and reloads the saved note
 * into edit state. ResultBus subscriptions made at construction bring tag picks, status changes
 * and bookmark picks from other screens back in. Each date or time change clears the conflict
 * suggestion and re-runs a check that may propose a free time.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.banners.BannerCategory
import com.galnezo.reminderlist.common.banners.BannerEffect
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.common.picker.priority.NoteStateHolder
import com.galnezo.reminderlist.common.picker.priority.PriorityAction
import com.galnezo.reminderlist.common.suggestions.TimeSuggestionProvider
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.BookmarkRepository
import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.ChangeBoardListUsecase
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.checklist.UpdatedChecklist
import com.galnezo.reminderlist.features.checklist.metadata
import com.galnezo.reminderlist.features.note.list.DeleteNoteUseCase
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.reminders.Reminder2
import com.galnezo.reminderlist.features.reminders.ReminderAlarmScheduler
import com.galnezo.reminderlist.features.reminders.TaskKind
import com.galnezo.reminderlist.features.reminders.datefields.ReminderAction
import com.galnezo.reminderlist.features.reminders.datefields.ReminderTiming
import com.galnezo.reminderlist.features.reminders.datefields.ReminderEvent
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.RelativeTimeParser
import com.galnezo.reminderlist.features.reminders.datefields.SingleRelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.getTime
import com.galnezo.reminderlist.features.reminders.datefields.sameRelative
import com.galnezo.reminderlist.features.reminders.datefields.toRelative
import com.galnezo.reminderlist.features.tags.manage.TagSheetReducer
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import com.galnezo.reminderlist.features.tags.manage.TagAction
import com.galnezo.reminderlist.features.tags.manage.toMap
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.notifications.NotificationItem
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.notifications.NotificationPreferences
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.minutesBetween
import com.galnezo.reminderlist.util.toMinuteOfDay
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.LocalTime
import app.theme.emptyAsNull
import app.theme.fromResource

// Main note management view model for handling note operations
// Coordinates note state, reminders, checklists, and user interactions
class NoteViewModel(
    private val repository: NoteRepository,
    private val bookmarkRepository: BookmarkRepository,
    private val boardRepository: BoardRepository,
    private val checklistRepository: ChecklistRepository,
    private val featureGuard: PurchaseValidator,
    private val eventLogger: NoticeListener,
    private val journeyLogger: JourneyLogger,
    private val notificationOptions: NotificationPreferences
) : StateViewModel<NoteState>(NoteState()) {

    private val deleteNoteUseCase = DeleteNoteUseCase(repository)
    /**
     * Reduces PriorityAction by copying the chosen priority into the state through this lambda.
     */
    private val stateHolder = NoteStateHolder<NoteState> { state, priority -> state.copy(priority = priority) }
    private val timeSuggestionProvider = TimeSuggestionProvider()
    /**
     * Used only by createListOrder, to get an order value when the note moves to a different list.
     */
    private val changeBoardListUsecase = ChangeBoardListUsecase(repository, boardRepository)

    /**
     * Proposes a time only for a pending task dated today or later, and stores it as
     * conflictSuggestion. Every caller clears conflictSuggestion just before calling, so when no
     * suggestion is found the field stays null.
     */
    private fun checkForScheduleConflict() {
        // Returns when there is no timestamp, or when the timestamp has no date.
        val checklistTimestamp = state.timestamp ?: return
        val checklistDate = checklistTimestamp.date ?: return
        val nowDate = LocalDate.now()

        if (state.type != ItemType.TASK ||
            state.taskStatus != ItemStatus.PENDING ||
            checklistDate < nowDate
        ) return

        // Editing a note without changing its stored timestamp proposes nothing.
        if (state.mode == EditMode.EDIT && state.timestamp == state.note.timestamp) return

        launch {
            val nowTime = LocalTime.now()
            // State is read again inside the coroutine, and a timestamp without a time gives
            // nothing to start from.
            val currentTime = state.timestamp?.time ?: return@launch
            // Today's past times are not used as the starting point for a suggestion
            val startTimeCandidate = if (checklistDate == nowDate && currentTime < nowTime) null else currentTime
            // For example, at 10:30 with the task set for 09:00 today, startTimeCandidate is null
            // and getTimeSuggestion still limits the window to minutes from now.
            val selectedTime = getTimeSuggestion(checklistDate, startTimeCandidate)

            if (selectedTime != null) {
                updateState(state.copy(conflictSuggestion = selectedTime))
            }
        }
    }

    //region Lifecycle Init

    init {
        // Elements of the set that are not MiniTag are dropped, and the result is cancelled after
        // use.
        addSubscription(ResultBus.defaultBus().subscribe("tags_selected") { tags ->
            if (tags !is Set<*>) return@subscribe
            dispatch(TagAction.UpdateTags(tags.filterIsInstance<MiniTag>().toSet()))
            ResultBus.defaultBus().cancelResult("tags_selected")
        })

        addSubscription(ResultBus.defaultBus().subscribe("note_updated") { result ->
            if (result !is NoteEvent2) return@subscribe
            // Reacts only to updates made on other screens for the note being shown, and updates
            // both the stored note copy and the editable status.
            if (result.source != NoteScreen.NOTE_DETAILS && state.note.id == result.note.id) {
                val updatedNote = result.note
                updateState(
                    state.copy(
                        note = state.note.copy(taskStatus = updatedNote.taskStatus),
                        taskStatus = updatedNote.taskStatus
                    )
                )
            }
            // Cancelled even when the update was for another note or came from this screen.
            ResultBus.defaultBus().cancelResult("note_updated")
        })

        addSubscription(ResultBus.defaultBus().subscribe("select_bookmark") { bookmarkItem ->
            if (bookmarkItem !is BookmarkItem) return@subscribe
            // A picked bookmark applies only while creating; in edit mode it is ignored but still
            // cancelled.
            if (state.mode == EditMode.CREATE) {
                updateState(state.copy(bookmark = BookmarkMetaData(bookmarkItem.id)))
                dispatch(NoteRequest.BookmarkLoaded(bookmarkItem))
            }
            ResultBus.defaultBus().cancelResult("select_bookmark")
        })
    }

    //endregion

    //region Actions

    override fun handleAction(action: UiAction) {
        // Actions with no branch fall through to Unit, but every action, matched or not, reaches
        // markDateInfoSeen afterwards.
        when (action) {
            is NoteRequest.NoteTarget.LoadNote -> loadNote(action.id)

            is NoteRequest.NoteTarget.NewNote -> launch {
                // Run in a coroutine because loadNewNote suspends on the reminder count and the
                // time suggestion.
                loadNewNote(
                    action.timestamp,
                    action.extras?.type,
                    action.bookmarkId,
                    action.listId,
                    action.extras?.title,
                    action.extras?.description
                )
            }

            is NoteRequest.PickDate -> sendEvent(ShowDatePicker(state.timestamp?.date))

            is NoteRequest.PickTime -> sendEvent(ShowTimePicker(state.timestamp?.time))

            is NoteRequest.UpdateTime -> changeBoardTime(action.time, action.source)

            is NoteRequest.UpdateDate -> changeBoard(action.date)

            is NoteRequest.UpdateDateTime -> changeBoardAndTime(action.date, action.time, action.source)

            is NoteRequest.SaveNote -> saveOrDiscard(action)

            is NoteRequest.Discard -> {
                // Only a stored note is deleted; in create mode there is nothing stored yet.
                if (state.mode == EditMode.EDIT) {
                    deleteNote(state.note)
                }
            }

            is NoteRequest.Close -> discardChanges()

            is NoteRequest.Dismiss -> {
                if (state.mode == EditMode.EDIT) {
                    // In edit mode this turns the screen into create mode with a copy of the
                    // current note.
                    duplicateNote(state.note)
                }
            }

            is NoteRequest.CreateNewNote -> createNewNote(action.title, action.description, action.checklist)

            is NoteRequest.Retry -> {
                if (state.mode == EditMode.EDIT) {
                    // Logs the calendar event, then asks the view to add the stored note to a
                    // calendar.
                    eventLogger.onNoticeShown(Events.addToCalendarLogEvent)
                    sendEvent(AddNoteToCalendar(state.note))
                }
            }

            is NoteRequest.ShareNote -> {
                if (state.mode == EditMode.EDIT) {
                    eventLogger.onNoticeShown(Events.shareLogEvent)
                    sendEvent(ShowShareOption(state.note, action.checklist))
                }
            }

            is TagAction -> onTagsChanged(action)

            // Kept where the next view's first render reads it, so the typed text shows again.
            is NoteRequest.SaveState ->
                updateState(state.copy(savedTitle = action.title, savedDescription = action.description))

            is NoteRequest.UpdateType -> {
                // The second argument is true when no undo message is shown.
                eventLogger.onNoticeShown(Events.convertType(action.type, !action.showUpdate))
                // Switching to LOG resets the status to PENDING, while switching to TASK restores
                // the stored note's status; a stored DONE task turned into a log and back is DONE
                // again.
                val status = if (action.type == ItemType.LOG) ItemStatus.PENDING else state.note.taskStatus
                updateState(state.copy(type = action.type, taskStatus = status))

                if (action.showUpdate) {
                    val message = when (action.type) {
                        ItemType.TASK -> fromResource(R.string.note_converted_to_task_message)
                        ItemType.LOG -> fromResource(R.string.note_converted_to_note_message)
                    }
                    // The undo action asks for the opposite type, so applying it reverses this
                    // change.
                    val undoAction = when (action.type) {
                        ItemType.LOG -> NoteRequest.UpdateType(ItemType.TASK)
                        ItemType.TASK -> NoteRequest.UpdateType(ItemType.LOG)
                    }
                    sendEvent(NoteTypeChanged(message, undoAction))
                }
            }

            is NoteRequest.UpdateStatus -> {
                // Only an existing task can change status, and only to a different value; marking
                // it DONE cancels the alarm of the stored reminder at once.
                if (state.mode == EditMode.EDIT && state.type == ItemType.TASK && state.taskStatus != action.status) {
                    updateState(state.copy(taskStatus = action.status))
                    if (action.status == ItemStatus.DONE) {
                        cancelReminderAlarm(state.note)
                    }
                }
            }

            is ReminderAction.Update -> {
                // An equivalent reminder changes nothing, so no event, log or alarm cancel
                // follows.
                if (sameRelative(state.reminder, action.reminder)) return

                val hadReminder = state.reminder != null
                updateState(state.copy(reminder = action.reminder))
                // Updated(true) marks a first reminder, as opposed to a replacement.
                sendEvent(ReminderEvent.Updated(!hadReminder))

                // The gap in minutes between the note's timestamp and the reminder's absolute
                // time, or null when the note has no full timestamp.
                val offsetMinutes = state.timestamp?.timestamp?.let { it.minutesBetween(action.reminder.absTimestamp) }
                // A reminder with no pattern is logged with the literal text "null".
                eventLogger.onNoticeShown(Events.taskReminderSet(action.source, action.reminder.pattern ?: "null", offsetMinutes))
                // The stored note's reminder no longer matches, so its alarm is cancelled; the new
                // reminder is stored only when the note is saved.
                cancelReminderAlarm(state.note)
            }

            is ReminderAction.RemoveReminder -> {
                updateState(state.copy(reminder = null))
                sendEvent(ReminderEvent.Removed)
                eventLogger.onNoticeShown(Events.taskReminderDeleteEvent)
                cancelReminderAlarm(state.note)
            }

            is NoteRequest.BookmarkLoaded -> onBookmarkLoaded(action.bookmark)

            is NoteRequest.Refresh -> {
                // Pinning needs a stored note with an id; if buildNotification returns null
                // nothing is posted, but the event is still logged.
                if (state.mode == EditMode.EDIT && state.note.id.isNotEmpty()) {
                    buildNotification(state.note)?.let { NotificationHelper.postNotification(ReflogApp.requireInstance(), it) }
                    eventLogger.onNoticeShown(Events.pinToNotificationEvent)
                }
            }

            is NoteRequest.Reload -> sendEvent(ShowNoteBottomSheet(state))

            is NoteRequest.UpdateChecklist ->
                updateState(state.copy(checklist = state.checklist.copy(checklistId = action.checklist.id)))

            is PriorityAction -> updateState(stateHolder.reduce(state, action))

            is NoteRequest.UpdateBoardList -> launch {
                onBoardListSelected(action.list)
            }

            else -> Unit
        }

        // Runs after every action, including those that returned early inside the when.
        markDateInfoSeen(action)
    }

    /**
     * Saves or updates with notify false, so no NoteSaved event is sent, then resets the screen to
     * create mode for another note. The type, timestamp, reminder and the saved note's tags carry
     * over, and the tags become tagsToAdd for the next note.
     */
    private fun createNewNote(title: String, description: String, checklist: UpdatedChecklist?) {
        launch {
            // The success message is chosen from the type before saving.
            val noteAction = when (state.type) {
                ItemType.LOG -> fromResource(R.string.note_create_new_note_message)
                ItemType.TASK -> fromResource(R.string.note_create_new_task_message)
            }

            if (state.mode != EditMode.EDIT) {
                // A false result covers an empty title and description, and also a write that
                // returned no id; both show the empty-note message here.
                val status = saveNote(title, description, checklist, false)
                if (!status) {
                    val emptyNote = when (state.type) {
                        ItemType.LOG -> fromResource(R.string.note_create_new_note_empty_note_error)
                        ItemType.TASK -> fromResource(R.string.note_create_new_note_empty_task_error)
                    }
                    sendEvent(ShowSnackbar(emptyNote))
                    return@launch
                }
                sendEvent(ShowSnackbar(noteAction))
            } else if (updateNote(title, description, checklist, false)) {
                sendEvent(ShowSnackbar(noteAction))
            }

            // Reset state for the next note
            val savedNote = state.note
            updateState(
                state.copy(
                    mode = EditMode.CREATE,
                    note = newNote(type = state.type),
                    timestamp = state.timestamp,
                    tags = ManageTagsState(initialized = true, tagsToAdd = savedNote.tags.toMap()),
                    bookmark = null,
                    savedTitle = "",
                    savedDescription = "",
                    taskStatus = ItemStatus.PENDING,
                    reminder = state.reminder,
                    checklist = ChecklistState()
                )
            )
            sendEvent(NewNoteCreated(savedNote))
            eventLogger.onNoticeShown(Events.addLogEvent)
        }
    }

    /**
     * Only an unsaved note in create mode whose checklist is marked deleteIfNotSaved has that
     * checklist removed.
     */
    private fun discardChanges() {
        if (state.mode != EditMode.CREATE || state.checklist.deleteIfNotSaved.not()) return

        launch {
            val checklistId = state.checklist.checklistId ?: return@launch
            checklistRepository.deleteChecklist(checklistId)
        }
    }

    /**
     * Builds a new note in create mode from eventNote, with a copy of its checklist, its tags as
     * tagsToAdd, PENDING status and the timestamp passed through withTimestamp with the current
     * time. The checklist copy is marked deleteIfNotSaved, so closing without saving removes it
     * again.
     */
    private fun duplicateNote(eventNote: Note) {
        launch {
            val checklistMetadata = eventNote.checklist
            val checklist = if (checklistMetadata == null) {
                null
            } else {
                checklistRepository.duplicate(checklistMetadata.id, false, true)
            }
            val note = newNote(type = eventNote.type)

            val timestamp = eventNote.timestamp?.withTimestamp(ZonedDateTime.now())

            updateState(
                state.copy(
                    mode = EditMode.CREATE,
                    note = note,
                    timestamp = timestamp,
                    tags = ManageTagsState(initialized = true, tagsToAdd = eventNote.tags.toMap()),
                    taskStatus = ItemStatus.PENDING,
                    reminder = state.reminder,
                    checklist = ChecklistState(checklist?.id, true)
                )
            )
            eventLogger.onNoticeShown(Events.duplicateLogEvent)
            sendEvent(NoteRowFooter.INSTANCE)
        }
    }

    private fun deleteNote(note: Note) {
        launch {
            // Deleted with NOTE_DETAILS as the source, which the note_updated subscription above
            // ignores.
            deleteNoteUseCase.deleteNote(note, NoteScreen.NOTE_DETAILS)
            eventLogger.onNoticeShown(Events.deleteLogEvent)
            sendEvent(NoteDeleted(note))
        }
    }

    /**
     * Keeps the current time and replaces only the date; a 14:00 timestamp moved to another day is
     * still at 14:00. The same date is a no-op.
     */
    private fun changeBoard(date: LocalDate?) {
        if (state.timestamp?.date == date) return
        val listTimestamp = Timestamp.of(date, state.timestamp?.time)

        updateState(state.copy(timestamp = listTimestamp, conflictSuggestion = null))
        checkForScheduleConflict()
    }

    private fun changeBoardAndTime(date: LocalDate?, time: LocalTime?, source: String?) {
        // The whole date and time are compared, so a change to either part counts.
        val dateTimeTimestamp = Timestamp.of(date, time)
        if (state.timestamp == dateTimeTimestamp) return

        updateState(state.copy(timestamp = dateTimeTimestamp, conflictSuggestion = null))
        checkForScheduleConflict()
    }

    /**
     * With no timestamp yet, withTime is not called and the timestamp stays null, so a time alone
     * is not stored. Only a task change that has a source is logged, so suggested times from
     * loadNewNote are not logged.
     */
    private fun changeBoardTime(time: LocalTime?, source: String? = null) {
        if (state.timestamp?.time == time) return
        val newTimestamp = state.timestamp?.withTime(time)

        updateState(state.copy(timestamp = newTimestamp, conflictSuggestion = null))
        checkForScheduleConflict()

        if (state.type == ItemType.TASK && !source.isNullOrEmpty()) {
            eventLogger.onNoticeShown(Events.taskSetTime(source))
        }
    }

    private fun saveOrDiscard(action: NoteRequest.SaveNote) {
        // Back pressed while creating never saves: the view gets NoteRowSpacer when nothing
        // changed and NoteRowDivider when title, description or checklist changed.
        if (action.backRequested && state.mode == EditMode.CREATE) {
            val hasChecklistChanges = action.checklist?.updated == true
            if (!(hasChanges(state, action.title, action.description) || hasChecklistChanges)) {
                sendEvent(NoteRowSpacer.INSTANCE)
            } else {
                sendEvent(NoteRowDivider.INSTANCE)
            }
            return
        }

        // Otherwise edit mode updates and create mode saves, both with notify true.
        if (state.mode == EditMode.EDIT) {
            launch {
                updateNote(action.title, action.description, action.checklist)
            }
        } else {
            launch {
                saveNote(action.title, action.description, action.checklist)
            }
        }
    }

    //endregion

    //region Helper Methods

    private fun createReminder(note: Note, dateTime: ZonedDateTime, source: String?): Reminder2 =
        note.reminder
            ?.copy(
                timestamp = dateTime,
                relativeTime = source
            )
            ?: Reminder2("", dateTime, source, TaskKind.TASK, ZonedDateTime.now().toEpochSecond())

    /**
     * Tag edits are handled by TagSheetReducer on the tag part of the state.
     */
    private fun onTagsChanged(action: TagAction) =
        updateState(state.copy(tags = TagSheetReducer.reduce(state.tags, action)))

    private fun clearResults() {
        // Clears all pending ResultBus results once a save has succeeded.
        ResultBus.clearPending()
    }

    private fun scheduleNotification(note: Note) {
        val notificationItem = buildNotification(note)

        // Posts through postIfActive, unlike the Refresh action, which calls postNotification
        // directly.
        notificationItem?.let { NotificationHelper.postIfActive(ReflogApp.requireInstance(), it) }
    }

    private fun buildNotification(note: Note): NotificationItem? =
        toNotification(note, notificationOptions)

    private fun cancelReminderAlarm(note: Note) {
        // Cancels only the alarm of the stored note's reminder; nothing happens when the note has
        // none.
        note.reminder?.let { ReminderAlarmScheduler.cancelAlarm(ReflogApp.requireInstance(), it) }
    }

    private fun markDateInfoSeen(action: UiAction) {
        // Only date and time picks or changes mark the banner; the banner key depends on whether
        // the note is being created or edited.
        if (action is NoteRequest.UpdateTime || action is NoteRequest.UpdateDate ||
            action is NoteRequest.PickTime || action is NoteRequest.PickDate
        ) {
            if (state.mode == EditMode.CREATE) {
                sendEvent(BannerEffect.MarkShown("info_create_note_date"))
            } else {
                sendEvent(BannerEffect.MarkShown("info_edit_note_date"))
            }
        }
    }

    /**
     * Edit events count pending tag adds and removes and report whether the timestamp moved from
     * the stored note's; create events use the saved note's tags, list, bookmark and reminder.
     * Only new notes go to the journey logger.
     */
    private fun logNoteSaved(isEdit: Boolean, note: Note, savedNote: Note) {
        val event = if (isEdit) {
            Events.updateItem(
                savedNote.type,
                state.tags.tagsToAdd.size,
                state.tags.tagsToRemove.size,
                note.timestamp != state.note.timestamp
            )
        } else {
            Events.createItem(
                savedNote.type,
                savedNote.tags.size,
                savedNote.list != null,
                state.bookmark?.id != null,
                savedNote.reminder != null
            )
        }
        eventLogger.onNoticeShown(event)
        if (!isEdit) {
            journeyLogger.saveNote(savedNote)
        }
    }

    private suspend fun onBoardListSelected(board: BoardList2?) {
        val noteList = state.note.list
        // Choosing the note's current list again restores the stored entry, order included.
        if (noteList != null && noteList.listId == board?.id) {
            updateState(state.copy(list = noteList))
            return
        }

        if (board == null) {
            updateState(state.copy(list = null))
            return
        }

        // A different list gets order 0f here; createListOrder computes its real order when the
        // note is saved.
        val boardMetaData = NoteBoardList(board.id, 0f)
        updateState(state.copy(list = boardMetaData))
    }

    /**
     * Turns the reminder in state into a Reminder2 for the note, or null, which means no reminder
     * is stored. With no timestamp and no pattern, the reminder's absolute time is kept as it is.
     */
    private fun buildReminder(note: Note): Reminder2? {
        val reminderState = state.reminder ?: return null
        if (state.timestamp == null && reminderState.pattern == null) {
            return createReminder(note, reminderState.absTimestamp, null)
        }

        // Offsets tied to a date or time need those parts of the timestamp
        val canApply = when (RelativeReminder.parse(reminderState.pattern)?.relation) {
            // For example, a BEFORE reminder on a note with a date but no time gives null, and the
            // reminder is dropped on save.
            ReminderTiming.BEFORE -> state.timestamp?.time != null && state.timestamp?.date != null
            ReminderTiming.ON_THE_DAY -> state.timestamp?.date != null
            else -> true
        }
        if (!canApply) return null

        // Needs the full date and time; otherwise no reminder is built.
        val dateTime = state.timestamp?.timestamp ?: return null
        val reminderTime = state.reminder?.getTime(dateTime) ?: return null
        return createReminder(note, reminderTime, reminderState.pattern)
    }

    /**
     * An unchanged list keeps its stored entry and order, and a cleared list gives null. A newly
     * chosen list gets a fresh order from changeBoardListUsecase, which happens only at save time.
     */
    private suspend fun createListOrder(note: Note): NoteBoardList? {
        val selectedList = state.list
        if (selectedList?.listId == note.list?.listId) return note.list
        if (selectedList == null) return null

        val order = changeBoardListUsecase.newOrderForList(selectedList.listId)
        return NoteBoardList(selectedList.listId, order)
    }

    /**
     * Returns the first suggestion whose minute of day lies between a start and the provider's
     * endMinute, inclusive. Today starts at the current minute, and other days start at the
     * provider's startMinute. For example, at 13:20 (minute 800), 12:00 (720) is skipped and 14:00
     * (840) is chosen if endMinute is at least 840.
     */
    private suspend fun getTimeSuggestion(date: LocalDate, startTime: LocalTime? = null): LocalTime? {
        val suggestions = timeSuggestionProvider.getSuggestions(date, startTime)
        val fromMinute = if (date == LocalDate.now()) {
            LocalTime.now().toMinuteOfDay()
        } else {
            timeSuggestionProvider.startMinute
        }
        val range = fromMinute..timeSuggestionProvider.endMinute
        return suggestions.firstOrNull { range.contains(it.toMinuteOfDay()) }
    }

    private suspend fun saveNote(
        title: String,
        description: String,
        checklist: UpdatedChecklist?,
        notify: Boolean = true
    ): Boolean {
        // A note with a blank title and description is not saved. With a checklist the error
        // message is shown even when notify is false; without one the view only gets
        // NoteRowSpacer, and only when notify is true.
        if (title.isBlank() && description.isBlank()) {
            if (checklist != null) {
                sendEvent(ShowSnackbar(fromResource(R.string.reminder_save_error_empty_title)))
                return false
            }
            if (notify) {
                sendEvent(NoteRowSpacer.INSTANCE)
            }
            return false
        }

        val metadata = checklist?.checklist?.metadata()
        // The empty id marks the note as new; the stored id comes back in the note returned by the
        // repository.
        val note = Note(
            id = "",
            title = title,
            description = description,
            created = ZonedDateTime.now(),
            updated = ZonedDateTime.now(),
            timestamp = state.timestamp,
            type = state.type,
            taskStatus = state.taskStatus,
            priority = state.priority,
            checklist = metadata,
            generatedBy = NoteKind.USER,
            deleted = false
        )
        return saveNote(note, notify)
    }

    private suspend fun updateNote(
        title: String,
        description: String,
        checklist: UpdatedChecklist?,
        notify: Boolean = true
    ): Boolean {
        // The no-change check runs before the blank check, so an unchanged empty note gives
        // NoteRowSpacer rather than the error message.
        val hasChecklistChanges = checklist != null && checklist.updated
        if (!hasChanges(state, title, description) && !hasChecklistChanges) {
            if (notify) {
                sendEvent(NoteRowSpacer.INSTANCE)
            }
            return false
        }

        if (title.isBlank() && description.isBlank()) {
            sendEvent(ShowSnackbar(fromResource(R.string.reminder_save_error_empty_title)))
            return false
        }

        val metadata = checklist?.checklist?.metadata()
        return saveNote(
            state.note.copy(
                title = title,
                description = description,
                updated = ZonedDateTime.now(),
                timestamp = state.timestamp,
                type = state.type,
                taskStatus = state.taskStatus,
                priority = state.priority,
                checklist = metadata
            ),
            notify
        )
    }

    /**
     * Shared final step of creating and updating: it attaches the reminder and list, sets
     * completedAt, writes the note with its pending tag changes, then reloads state from the
     * stored note. It returns false only when the repository returns a note without an id.
     */
    private suspend fun saveNote(note: Note, notify: Boolean): Boolean {
        val reminder = buildReminder(note)
        val list = createListOrder(note)

        // A status changed to DONE takes the update time, and a status changed to anything else
        // clears it. An unchanged status other than PENDING keeps the old value, and PENDING has
        // none; a DONE task that only had its title edited keeps its completedAt.
        val completedAt = if (state.note.taskStatus != note.taskStatus) {
            if (note.taskStatus == ItemStatus.DONE) note.updated else null
        } else if (note.taskStatus != ItemStatus.PENDING) {
            note.completedAt
        } else {
            null
        }

        val savedNote = repository.createOrUpdateNote(
            note.copy(completedAt = completedAt, reminder = reminder, list = list),
            state.tags.tagsToAdd.values.toSet(),
            state.tags.tagsToRemove.values.toSet()
        )

        // An empty id on the returned note is treated as a failed write.
        if (savedNote.id.isEmpty()) {
            if (notify) {
                sendEvent(NoteRowPlaceholder.INSTANCE)
            }
            return false
        }

        // && binds before ||, so the alarm is cancelled either when the task has just become DONE
        // or when the saved timestamp differs from the one in state.
        if (savedNote.taskStatus == ItemStatus.DONE && state.note.taskStatus != savedNote.taskStatus ||
            savedNote.timestamp != state.timestamp
        ) {
            cancelReminderAlarm(state.note)
        }

        // Whether this was an edit comes from the id of the note before saving.
        logNoteSaved(note.id.isNotEmpty(), note, savedNote)
        // Loaded before NoteSaved is sent, so the event carries the saved note's list id; the
        // bookmark in state is not reset here.
        loadEditState(savedNote)
        clearResults()

        val isNew = note.id.isEmpty()
        if (notify) {
            sendEvent(NoteSaved(savedNote, isNew, state.bookmark, state.list?.listId))
        }
        // Runs whether or not notify is set.
        scheduleNotification(savedNote)
        return true
    }

    /**
     * Puts the stored note into edit mode. Its reminder is converted back to relative form, its
     * tags become existing tags with no pending changes, and its checklist is marked not to be
     * deleted, since it belongs to a stored note.
     */
    private suspend fun loadEditState(note: Note) {
        updateState(
            state.copy(
                initialized = true,
                mode = EditMode.EDIT,
                note = note,
                timestamp = note.timestamp,
                tags = ManageTagsState(initialized = true, existing = note.tags.toMap()),
                list = note.list,
                type = note.type,
                taskStatus = note.taskStatus,
                priority = note.priority,
                reminder = note.reminder?.toRelative(),
                showModeSelector = false,
                checklist = ChecklistState(note.checklist?.id, false)
            )
        )
    }

    private fun loadNote(checklistId: String) {
        // The same id is not loaded twice.
        if (state.note.id == checklistId)
            return

        // A new note that is already being created is not replaced
        if (state.initialized && state.mode != EditMode.EDIT) return

        launch {
            // A missing note sends NoteRowHeader; the reminder count is loaded in both cases.
            val note = repository.loadNote(checklistId)
            if (note != null) {
                sendEvent(BannerEffect.Show(BannerCategory.EDIT_NOTE))
                loadEditState(note)
            } else {
                sendEvent(NoteRowHeader.INSTANCE)
            }
            loadFeatureGuardData()
        }
    }

    private fun loadBookmark(bookMarkId: String) {
        // Dispatches BookmarkLoaded when the bookmark exists, otherwise an empty result.
        launchAndDispatch({ bookmarkRepository.loadBookmark(bookMarkId) }) { it?.let { NoteRequest.BookmarkLoaded(it) } ?: UiActions.EmptyResult }
    }

    private suspend fun loadNewNote(
        dateTime: ZonedDateTime?,
        type: ItemType?,
        bookmarkId: String?,
        listId: String?,
        title: String?,
        description: String?
    ) {
        // A screen already in create mode keeps its contents.
        if (state.initialized && state.mode == EditMode.CREATE) return

        // The type falls back from the caller's, to the journey logger's default, to TASK.
        val noteType = type ?: journeyLogger.defaultNoteType ?: ItemType.TASK
        var reminderSetting: SingleRelativeReminder? = null

        // A default reminder is applied only to a dated task when checkPurchased allows it, and
        // the free condition holds while fewer than 10 task reminders exist; with 9 it is true.
        val totalCount = repository.getTaskRemindersCount()
        if (dateTime != null && noteType == ItemType.TASK &&
            featureGuard.checkPurchased(AddOnDialog.TASK_REMINDERS, totalCount < 10)
        ) {
            val defaultKey = SettingsPreferences.settings.getDefaultReminder()
            if (defaultKey != null) {
                // An empty key yields no default reminder.
                val reminderKey = defaultKey.emptyAsNull()
                if (reminderKey != null) {
                    // When the key cannot be turned into a time for this date, no reminder is set.
                    val reminderTime = RelativeTimeParser.parseToTime(reminderKey, dateTime)
                    if (reminderTime != null) {
                        reminderSetting = SingleRelativeReminder(reminderKey, reminderTime)
                    }
                }
            }
        }

        val timestamp = Timestamp.fromTimestamp(dateTime)
        // The mode selector shows only when the caller gave no type, and the add button only when
        // no bookmark was given.
        updateState(
            state.copy(
                initialized = true,
                mode = EditMode.CREATE,
                note = state.note.copy(title = title ?: "", description = description ?: "", timestamp = timestamp),
                timestamp = timestamp,
                tags = ManageTagsState(initialized = true),
                list = listId?.let { NoteBoardList(it, 0f) },
                bookmark = bookmarkId?.let { BookmarkMetaData(it) },
                type = noteType,
                reminder = reminderSetting,
                showModeSelector = type == null,
                showAddCta = bookmarkId == null
            )
        )

        // Requested after the state is in create mode, which the bookmark handling relies on.
        if (bookmarkId != null) {
            loadBookmark(bookmarkId)
        }
        // Started in its own coroutine, so the count arrives without holding up the steps below.
        loadFeatureGuardData()

        // A suggested time goes through changeBoardTime, which also runs the conflict check.
        if (state.type == ItemType.TASK && dateTime != null) {
            val suggestedTime = getTimeSuggestion(dateTime.toLocalDate())
            if (suggestedTime != null) {
                changeBoardTime(suggestedTime)
            }
        }

        sendEvent(BannerEffect.Show(BannerCategory.CREATE_NOTE))
    }

    private fun loadFeatureGuardData() {
        launch {
            // Stored in state as totalReminders; the count is read again each time a note is
            // loaded.
            val totalCount = repository.getTaskRemindersCount()
            updateState(state.copy(totalReminders = totalCount))
        }
    }

    /**
     * Fills the new note from a bookmark: title, description, priority and tags replace the
     * current ones, and the title and description are also set as savedTitle and savedDescription.
     * The bookmark's checklist is used through a copy from checklistRepository.duplicate, marked
     * deleteIfNotSaved so closing without saving removes it.
     */
    private fun onBookmarkLoaded(bookmark: BookmarkItem) {
        launch {
            val bookmarkChecklist = bookmark.checklist
            val checklist = if (bookmarkChecklist == null) {
                null
            } else {
                checklistRepository.duplicate(bookmarkChecklist.id, false, true)
            }

            // The temporary checklist is replaced by the bookmark's one
            val currentChecklistId = state.checklist.checklistId
            // The temporary checklist is cancelled when the bookmark's checklist differs from it,
            // including when the bookmark has none; the state's checklist id then becomes null.
            if (currentChecklistId != null && checklist?.id != currentChecklistId) {
                checklistRepository.deleteChecklist(currentChecklistId)
            }

            val note = state.note.copy(title = bookmark.title, description = bookmark.description)
            val tags = state.tags.copy(tagsToAdd = bookmark.tags.toMap())
            updateState(
                state.copy(
                    mode = EditMode.CREATE,
                    note = note,
                    tags = tags,
                    savedTitle = bookmark.title,
                    savedDescription = bookmark.description,
                    priority = bookmark.priority,
                    checklist = ChecklistState(checklist?.id, true)
                )
            )
        }
    }

    //endregion
}
