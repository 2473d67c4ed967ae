package com.galnezo.reminderlist.features.reminders.details

import androidx.annotation.StringRes
import app.theme.emptyAsNull
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.repository.ReminderRepository
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderHandler
import com.galnezo.reminderlist.features.reminders.ReminderMappers
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.reminders.ReminderPatterns
import com.galnezo.reminderlist.features.reminders.ReminderSetting
import com.galnezo.reminderlist.features.reminders.datefields.RepetitionState
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import com.galnezo.reminderlist.features.tags.manage.TagAction
import com.galnezo.reminderlist.features.tags.manage.TagSheetReducer
import com.galnezo.reminderlist.features.tags.manage.toMap
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.util.nearestHour
import com.galnezo.reminderlist.util.runIo
import k.b.a.DayOfWeek
import k.b.a.LocalDate
import k.b.a.LocalTime
import k.b.a.q
import k.b.a.t

class RemindersViewModel(
    private val repository: ReminderRepository,
    private val reminderAlarmManager: ReminderHandler,
    private val eventLogger: NoticeListener,
    private val journeyLogger: JourneyLogger,
) : StateViewModel<ReminderState>(ReminderState()) {

    // First day of the week, used when building the schedule metadata
    private var weekStart: DayOfWeek = DayOfWeek.MONDAY

    /**
     * The repeat reducer only sees the four fields mapped by ReminderSnapshotMapper.
     * ReminderStateUpdater writes the same four back.
     */
    private val reducer = ReminderSetting.RepeatReducer<ReminderState>(
        snapshotMapper = ReminderSnapshotMapper,
        stateUpdater = ReminderStateUpdater
    )

    private object ReminderSnapshotMapper : (ReminderState) -> RepetitionState {
        override fun invoke(state: ReminderState): RepetitionState {
            return RepetitionState(
                repeatMode = state.repeatMode,
                metadata = state.metadata,
                startTime = state.reminderStartDate,
                endTime = state.reminderEndTime
            )
        }
    }

    /**
     * Must stay in step with ReminderSnapshotMapper. Fields not copied here keep their previous
     * values.
     */
    private object ReminderStateUpdater : (ReminderState, RepetitionState) -> ReminderState {
        override fun invoke(state: ReminderState, repetition: RepetitionState): ReminderState {
            return state.copy(
                metadata = repetition.metadata,
                repeatMode = repetition.repeatMode,
                reminderStartDate = repetition.startTime,
                reminderEndTime = repetition.endTime
            )
        }
    }

    init {
        // Tags chosen on another screen come back as a TagAction and pass through the same reducer
        // as other tag actions.
        collectResult<Set<MiniTag>>(
            key = "tags_selected",
            onSelected = { tags ->
                dispatch(TagAction.UpdateTags(tags))
            },
            cancelAfter = true
        )
    }

    private fun createErrorEffect(
        @StringRes message: Int,
        field: String
    ): ReminderDetailsEvent.SaveError {
        return ReminderDetailsEvent.SaveError(
            message = message.fromResource(),
            currentMode = state.repeatMode,
            field = field
        )
    }

    /**
     * Week days come from the save action rather than state.metadata. The other inputs come from
     * the current state and the last Initialize.
     */
    private fun createSchedule(weekDays: List<Int>): ReminderMetadata {
        return ReminderMetadata.of(
            state.repeatMode,
            weekStart,
            weekDays,
            state.metadata,
            state.timezone
        )
    }

    private fun showError(@StringRes message: Int, field: String) {
        emit(createErrorEffect(message, field))
    }

    private fun loadState(
        firstDayOfWeek: DayOfWeek,
        reminderId: String?,
        reminderExtras: ReminderExtras?
    ) {
        // Set before the early return, so even a repeated Initialize updates the week start that
        // createSchedule uses at save time.
        weekStart = firstDayOfWeek

        val currentId = state.reminder.id.emptyAsNull()
        val targetId = reminderId?.emptyAsNull()

        // Returns early when the same reminder is already set up, so a repeated Initialize keeps
        // the user's unsaved edits. Both ids go through emptyAsNull, so a new reminder (empty id)
        // matches a null reminderId.
        if (currentId == targetId && state.isInitialized) {
            return
        }

        if (reminderId != null) {
            launch { loadReminder(reminderId) }
        } else {
            val defaultDate = LocalDate.c0().j0(1)
            val nearestHourTime = LocalTime.F().nearestHour()
            val defaultMetadata = ReminderMetadata.default().copy(
                monthDays = setOf(defaultDate.M())
            )

            // With no extras the title starts empty. It goes into savedTitle, the same field
            // SaveState writes.
            val initialTitle = reminderExtras?.title ?: "" // Pre-fill from extras
            updateState(
                state.copy(
                    isInitialized = true,
                    metadata = defaultMetadata,
                    reminderTime = nearestHourTime,
                    createNoteWhenDone = true,
                    tags = ManageTagsState(isInitialized = true),
                    savedTitle = initialTitle
                )
            )
        }
    }

    private fun applyTags(action: TagAction) {
        val currentTags = state.tags
        val newTags = TagSheetReducer.instance.reduce(currentTags, action)
        updateState(
            state.copy(tags = newTags)
        )
    }

    private suspend fun checkAndDelete() {
        val currentReminder = state.reminder
        // A reminder that was never saved has an empty id. In that case nothing is deleted, logged
        // or emitted.
        if (currentReminder.id.isNotEmpty()) {
            // The alarm handler receives the reminder before the repository row is removed.
            reminderAlarmManager.handle(currentReminder)
            repository.delete(currentReminder)
            eventLogger.onNoticeShown(
                Events.deleteReminder(
                    state.repeatMode.label,
                    state.reminder.skipSync
                )
            )
            emit(
                ReminderDetailsEvent.ReminderDeleted(state.reminder.id)
            )
            ResultBus.notifyTimelineChanged()
        }
    }

    private suspend fun submitReminder(event: ReminderDetailsAction.SaveReminder) {
        // Back only compares against the current state. Unsaved edits give Dismissed and none give
        // Closed; nothing is validated or written here.
        if (event.isBackRequested) {
            val hasChanges = ReminderChangeChecker.hasChanges(
                state = state,
                title = event.title,
                description = event.description,
                selectedDays = event.weekDays
            )

            if (hasChanges) {
                emit(ReminderDetailsEvent.Dismissed)
            } else {
                emit(ReminderDetailsEvent.Closed)
            }
            return
        }

        val titleText = event.title
        val descriptionText = event.description
        val weekDays = event.weekDays

        // The blank-title check runs before schedule validation, so it is the error shown first. A
        // title of only whitespace counts as blank.
        if (titleText.isBlank()) {
            showError(R.string.reminder_save_error_empty_title, "title")
            return
        }

        val validationError = ReminderMappers.validateForSave(
            metadata = state.metadata,
            repeatMode = state.repeatMode,
            weekDays = weekDays
        )

        if (validationError != null) {
            emit(
                ReminderDetailsEvent.SaveError(
                    message = validationError.message,
                    currentMode = state.repeatMode,
                    field = validationError.type
                )
            )
            return
        }

        // mode becomes EDIT only in loadReminder, so a screen opened without an id always creates.
        if (state.mode == EditMode.CREATE) {
            createReminder(titleText, descriptionText, weekDays)
        } else {
            saveReminder(titleText, descriptionText, weekDays)
        }
    }

    private suspend fun createReminder(title: String, description: String, weekDays: List<Int>) {
        val reminder = withComputedSchedule(
            ReminderModel(
                id = "",
                title = title,
                description = description,
                repeatMode = state.repeatMode,
                secondsOfDay = state.reminderTime,
                metadata = createSchedule(weekDays),
                tags = state.tags.existing.values.toSet(),
                enabled = true,
                startDate = state.reminderStartDate,
                endTimestamp = state.reminderEndTime,
                createdAt = t.P(),
                updatedAt = t.P(),
                createNoteWhenDone = state.createNoteWhenDone,
                synced = false,
                showInTimeline = state.showInTimeline,
                skipSync = false
            )
        )

        // The model carries the full current tag set. Additions and removals are passed separately
        // so the repository can update the links.
        val saved = repository.save(
            reminder,
            state.tags.tagsToAdd.values.toSet(),
            state.tags.tagsToRemove.values.toSet()
        )
        // Events use the model returned by the repository, not the one built above.
        emit(ReminderDetailsEvent.Created(saved))
        onReminderSaved(saved)
        eventLogger.onNoticeShown(
            Events.createReminder(
                saved.repeatMode.label,
                saved.metadata.type
            )
        )
        journeyLogger.logReminderCreated(saved)
        ResultBus.notifyTimelineChanged()
    }

    private suspend fun loadReminder(reminderId: String) {
        val model = runIo { repository.findById(reminderId) }

        if (model != null) {
            var metadata = model.metadata
            // For DAILY reminders the stored day selection is ignored and replaced with
            // ReminderPatterns.ones().
            if (model.repeatMode == Recurrence.DAILY) {
                metadata = metadata.copy(days = ReminderPatterns.ones())
            }

            val tagsState = state.tags.copy(
                isInitialized = true,
                existing = model.tags.toMap()
            )

            updateState(
                state.copy(
                    isInitialized = true,
                    mode = EditMode.EDIT,
                    reminder = model, // Store complete model
                    metadata = metadata,
                    reminderTime = model.secondsOfDay,
                    repeatMode = model.repeatMode,
                    createNoteWhenDone = model.createNoteWhenDone,
                    showInTimeline = model.showInTimeline,
                    tags = tagsState,
                    reminderStartDate = model.startDate,
                    reminderEndTime = model.endTimestamp,
                    timezone = metadata.zone
                )
            )
        } else {
            // Reminder not found
            val emptyReminder = ReminderMappers.emptyReminder(0)
            updateState(
                state.copy(
                    mode = EditMode.EDIT,
                    reminder = emptyReminder,
                    repeatMode = Recurrence.INVALID
                )
            )
        }
    }

    /**
     * Called after a reminder is saved.
     */
    private fun onReminderSaved(reminder: ReminderModel) {
        // No-op
    }

    private suspend fun saveReminder(title: String, description: String, weekDays: List<Int>) {
        val oldReminder = state.reminder
        // An edit with no id has nothing to update and ends without any event.
        if (oldReminder.id.isEmpty()) return

        val hasChanges = ReminderChangeChecker.hasChanges(
            state = state,
            title = title,
            description = description,
            selectedDays = weekDays
        )

        // Unchanged reminders close without a write, an analytics event or a timeline refresh.
        if (!hasChanges) {
            emit(ReminderDetailsEvent.Closed)
            return
        }

        // Update domain model preserving identity
        val newReminder = withComputedSchedule(
            oldReminder.copy(
                title = title,
                description = description,
                repeatMode = state.repeatMode,
                secondsOfDay = state.reminderTime,
                metadata = createSchedule(weekDays),
                tags = state.tags.existing.values.toSet(),
                startDate = state.reminderStartDate,
                endTimestamp = state.reminderEndTime,
                updatedAt = t.P(),
                createNoteWhenDone = state.createNoteWhenDone,
                synced = false,
                showInTimeline = state.showInTimeline
            )
        )

        // Save with relationships (handled by repository)
        val saved = repository.save(
            newReminder,
            state.tags.tagsToAdd.values.toSet(),
            state.tags.tagsToRemove.values.toSet()
        )

        onReminderSaved(newReminder)

        emit(ReminderDetailsEvent.Updated(saved))
        eventLogger.onNoticeShown(
            Events.updateReminder(
                saved.repeatMode.label,
                saved.metadata.type
            )
        )
        ResultBus.notifyTimelineChanged()
    }

    /**
     * Runs after createSchedule, so the repeat mode is corrected against the final metadata. It
     * falls back to the mode the user picked.
     */
    private fun withComputedSchedule(reminder: ReminderModel): ReminderModel {
        val fixedMode = ReminderMappers.autoFixRepeatMode(
            metadata = reminder.metadata,
            fallbackMode = reminder.repeatMode
        )
        return reminder.copy(
            repeatMode = fixedMode,
        )
    }

    override fun processAction(action: UiAction) {
        when (action) {
            is ReminderDetailsAction.Initialize -> {
                loadState(
                    firstDayOfWeek = action.weekStartsAt,
                    reminderId = action.reminderId,
                    reminderExtras = action.extras
                )
            }

            is ReminderDetailsAction.UpdateTime -> {
                updateState(
                    state.copy(
                        reminderTime = LocalTime.I(
                            action.hourOfDay,
                            action.minuteOfHour,
                            0
                        ),
                        timezone = q.z()
                    )
                )
            }

            is ReminderSetting.RepeatAction -> {
                val newState = reducer.reduce(state, action)
                updateState(newState)
            }

            is ReminderDetailsAction.SaveReminder -> {
                // Saving and Back need suspend repository calls, so they run in a coroutine. The
                // other actions update state synchronously.
                launch { submitReminder(action) }
            }

            is ReminderDetailsAction.Back -> {
                launch { checkAndDelete() }
            }

            is ReminderDetailsAction.SaveState -> {
                // This keeps the typed title, description and day selection in state.
                setStateNow(state.copy(
                    metadata = state.metadata.copy(days = action.selectedDays),
                    savedTitle = action.title,
                    savedDescription = action.description
                ))
            }

            is ReminderDetailsAction.UpdateDoneAction -> {
                updateState(state.copy(createNoteWhenDone = action.createNoteWhenDone))
            }

            is ReminderDetailsAction.UpdateShowInTimeline -> {
                updateState(state.copy(showInTimeline = action.showInTimeline))
            }

            is ReminderDetailsAction.Dismiss -> {
                emit(ReminderDetailsEvent.Closed)
            }

            // ==================== TAG ACTIONS ====================
            is TagAction -> {
                applyTags(action)
            }
        }
    }
}
