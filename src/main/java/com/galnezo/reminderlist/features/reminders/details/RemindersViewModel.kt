/*
 * Runs the reminder details screen: it loads an existing reminder or seeds defaults for a new one,
 * keeps the editable fields in ReminderState, and turns UI actions into state updates or into save
 * and delete work. handleAction is the single entry point, and tag picks from the ResultBus
 * re-enter it as TagAction. Saving goes from submitReminder through validation to createReminder
 * or saveReminder. Both build a ReminderModel from state with createSchedule and
 * withComputedSchedule, persist it through the repository, and reschedule its alarm in
 * onReminderSaved. They then emit an event, log analytics and refresh the timeline. weekStart
 * stays MONDAY until an Initialize action sets it.
 */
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
import com.galnezo.reminderlist.features.reminders.datefields.RepeatPanel
import com.galnezo.reminderlist.features.reminders.datefields.RepetitionState
import com.galnezo.reminderlist.features.reminders.newReminder
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import com.galnezo.reminderlist.features.tags.manage.TagAction
import com.galnezo.reminderlist.features.tags.manage.TagSheetReducer
import com.galnezo.reminderlist.features.tags.manage.toMap
import com.galnezo.reminderlist.features.note.EditMode
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.util.nearestHour
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Starts from a default ReminderState; nothing is loaded until an Initialize action reaches
 * loadState.
 */
class RemindersViewModel(
    private val repository: ReminderRepository,
    private val reminderAlarmManager: ReminderHandler,
    private val eventLogger: NoticeListener,
    private val journeyLogger: JourneyLogger,
) : StateViewModel<ReminderState>(ReminderState()) {

    // First day of the week, used when building the schedule metadata
    private var weekStart: DayOfWeek = DayOfWeek.MONDAY

    /**
     * Lets the repeat panel logic work on a four-field slice of the screen state: the mapper cuts
     * the slice out and the updater writes it back. RepeatAction in handleAction is its only
     * caller.
     */
    private val reducer = RepeatPanel.Reducer<ReminderState>(
        ReminderSnapshotMapper,
        ReminderStateUpdater
    )

    /**
     * Only repeatMode, metadata, reminderStartDate and reminderEndTime reach the repeat reducer;
     * alarmTime, timezone and tags are invisible to it.
     */
    private object ReminderSnapshotMapper : (ReminderState) -> RepetitionState {
        override fun invoke(state: ReminderState): RepetitionState {
            return RepetitionState(
                mode = state.repeatMode,
                metadata = state.metadata,
                startTime = state.reminderStartDate,
                endTime = state.reminderEndTime
            )
        }
    }

    /**
     * Writes back exactly the four fields the mapper reads, so a round trip through the reducer
     * leaves every other part of ReminderState as it was. Adding a field to one side without the
     * other would drop or ignore it.
     */
    private object ReminderStateUpdater : (ReminderState, RepetitionState) -> ReminderState {
        override fun invoke(state: ReminderState, repetition: RepetitionState): ReminderState {
            return state.copy(
                metadata = repetition.metadata,
                repeatMode = repetition.mode,
                reminderStartDate = repetition.startTime,
                reminderEndTime = repetition.endTime
            )
        }
    }

    init {
        // Tag picks published under the key tags_selected go through the same TagAction path as UI
        // actions, so applyTags handles both sources. The payload is cast to Set<MiniTag> without
        // a check, and the result is cancelled inside the same callback right after dispatch.
        addSubscription(ResultBus.defaultBus().subscribe("tags_selected") { tags ->
            @Suppress("UNCHECKED_CAST")
            dispatch(TagAction.UpdateTags(tags as Set<MiniTag>))
            ResultBus.defaultBus().cancelResult("tags_selected")
        })
    }

    /**
     * Tags the error with the current repeatMode, and with a field name saying which input failed.
     * Only the blank-title check uses it; validation errors from ReminderMappers build their
     * SaveError directly with their own message and type.
     */
    private fun createErrorEffect(
        @StringRes message: Int,
        field: String
    ): ReminderDetailsEvent.SaveError {
        return ReminderDetailsEvent.SaveError(
            message = fromResource(message),
            mode = state.repeatMode,
            type = field
        )
    }

    /**
     * Builds the saved schedule from the current repeat mode, weekStart, the weekDays carried by
     * the save action, the edited metadata and the state's timezone.
     */
    private fun createSchedule(weekDays: List<Int>): ReminderMetadata {
        return ReminderMetadata.forMode(
            state.repeatMode,
            weekStart,
            weekDays,
            state.metadata,
            state.timezone
        )
    }

    private fun showError(@StringRes message: Int, field: String) {
        sendEvent(createErrorEffect(message, field))
    }

    /**
     * weekStart is updated on every call, even when the rest is skipped. Blank ids count as null,
     * so an already initialized new-reminder screen (id "" versus null) is not reset and keeps
     * what was typed.
     */
    private fun loadState(
        firstDayOfWeek: DayOfWeek,
        reminderId: String?,
        reminderExtras: ReminderExtras?
    ) {
        weekStart = firstDayOfWeek

        val currentId = state.reminder.id.emptyAsNull()
        val targetId = reminderId?.emptyAsNull()

        if (currentId == targetId && state.initialized) {
            return
        }

        // A real id loads asynchronously; until it arrives, state keeps its previous values.
        if (targetId != null) {
            launch { loadReminder(targetId) }
        } else {
            // The default date is tomorrow, and only its day of month goes into the metadata. For
            // example, on January 31 the default is February 1, so daysOfMonth becomes {1}.
            val defaultDate = LocalDate.now().plusDays(1)
            val nearestHourTime = LocalTime.now().nearestHour()
            val defaultMetadata = ReminderMetadata.defaultFor().copy(
                daysOfMonth = setOf(defaultDate.dayOfMonth)
            )

            val initialTitle = reminderExtras?.title ?: "" // Pre-fill from extras
            // The new-reminder branch does not set mode, so the state's default mode is what later
            // steers submitReminder.
            updateState(
                state.copy(
                    initialized = true,
                    metadata = defaultMetadata,
                    alarmTime = nearestHourTime,
                    createNoteWhenDone = true,
                    tags = ManageTagsState(initialized = true),
                    savedTitle = initialTitle
                )
            )
        }
    }

    /**
     * Tag changes are pure reductions over state.tags; nothing is persisted until a save passes
     * the add and remove sets to the repository.
     */
    private fun applyTags(action: TagAction) {
        val currentTags = state.tags
        val newTags = TagSheetReducer.reduce(currentTags, action)
        updateState(
            state.copy(tags = newTags)
        )
    }

    /**
     * Does nothing for a reminder without an id, so Back on an unsaved new reminder only ends the
     * coroutine. The alarm is handled before the database delete, and state.reminder is not
     * cleared, so the event still carries the deleted id.
     */
    private suspend fun checkAndDelete() {
        val currentReminder = state.reminder
        if (currentReminder.id.isNotEmpty()) {
            reminderAlarmManager.handle(currentReminder)
            repository.deleteReminder(currentReminder)
            eventLogger.onNoticeShown(
                Events.deleteReminder(
                    state.repeatMode.label,
                    state.reminder.skipSync
                )
            )
            sendEvent(
                ReminderDetailsEvent.ReminderDeleted(state.reminder.id)
            )
            ResultBus.updateTimeline()
        }
    }

    private suspend fun submitReminder(event: ReminderDetailsAction.SaveReminder) {
        // A back press never validates or saves; it only reports whether there are unsaved edits,
        // with Dismissed for changes and Closed otherwise.
        if (event.backRequested) {
            val hasChanges = state.hasChanges(
                title = event.title,
                description = event.description,
                weekdays = event.weekDays
            )

            if (hasChanges) {
                sendEvent(ReminderDetailsEvent.Dismissed)
            } else {
                sendEvent(ReminderDetailsEvent.Closed)
            }
            return
        }

        val titleText = event.title
        val descriptionText = event.description
        val weekDays = event.weekDays

        // Checks run in order and the first failure stops the save: a blank title (including
        // whitespace only) first, then the schedule rules in validateForSave.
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
            sendEvent(
                ReminderDetailsEvent.SaveError(
                    message = validationError.message,
                    mode = state.repeatMode,
                    type = validationError.type
                )
            )
            return
        }

        // Mode picks the path: CREATE builds a fresh model, and any other mode updates the loaded
        // one.
        if (state.mode == EditMode.CREATE) {
            createReminder(titleText, descriptionText, weekDays)
        } else {
            saveReminder(titleText, descriptionText, weekDays)
        }
    }

    /**
     * The model starts with an empty id and enabled true. The current tag map becomes the model's
     * tags, while tagsToAdd and tagsToRemove go to the repository separately. The alarm, the event
     * and the logs all use the returned saved model.
     */
    private suspend fun createReminder(title: String, description: String, weekDays: List<Int>) {
        val reminder = withComputedSchedule(
            ReminderModel(
                id = "",
                title = title,
                description = description,
                repeatMode = state.repeatMode,
                secondsOfDay = state.alarmTime,
                metadata = createSchedule(weekDays),
                tags = state.tags.existing.values.toSet(),
                enabled = true,
                startDate = state.reminderStartDate,
                endTimestamp = state.reminderEndTime,
                createdAt = ZonedDateTime.now(),
                updatedAt = ZonedDateTime.now(),
                createNoteWhenDone = state.createNoteWhenDone,
                deleted = false,
                showInTimeline = state.showInTimeline,
                skipSync = false
            )
        )

        val saved = repository.createOrUpdateReminder(
            reminder,
            state.tags.tagsToAdd.values.toSet(),
            state.tags.tagsToRemove.values.toSet()
        )
        sendEvent(ReminderDetailsEvent.Created(saved))
        onReminderSaved(saved)
        eventLogger.onNoticeShown(
            Events.createReminder(
                saved.repeatMode.label,
                saved.metadata.interval
            )
        )
        journeyLogger.saveReminder(saved)
        ResultBus.updateTimeline()
    }

    private suspend fun loadReminder(reminderId: String) {
        // The database read runs through runIo.
        val model = runIo { repository.getReminderById(reminderId) }

        if (model != null) {
            var metadata = model.metadata
            // A DAILY reminder gets its weekly pattern forced to ones(), so the day picker shows
            // every day, whatever was stored.
            if (model.repeatMode == Recurrence.DAILY) {
                metadata = metadata.copy(weekly = ReminderPatterns.INSTANCE.ones())
            }

            val tagsState = state.tags.copy(
                initialized = true,
                existing = model.tags.toMap()
            )

            // timezone comes from the adjusted metadata, and alarmTime from the model's
            // secondsOfDay.
            updateState(
                state.copy(
                    initialized = true,
                    mode = EditMode.EDIT,
                    reminder = model, // Store complete model
                    metadata = metadata,
                    alarmTime = model.secondsOfDay,
                    repeatMode = model.repeatMode,
                    createNoteWhenDone = model.createNoteWhenDone,
                    showInTimeline = model.showInTimeline,
                    tags = tagsState,
                    reminderStartDate = model.startDate,
                    reminderEndTime = model.endTimestamp,
                    timezone = metadata.timezone
                )
            )
        } else {
            // Reminder not found
            val emptyReminder = newReminder(0)
            // When nothing is found, a placeholder reminder is stored with repeatMode INVALID and
            // mode EDIT. initialized is left unchanged here.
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
        // Its alarm is set anew for the saved time; a disabled reminder keeps none.
        reminderAlarmManager.handle(reminder)
        if (reminder.enabled && !reminder.deleted) {
            reminderAlarmManager.canHandle(ReminderMappers.toRepeatingReminder(reminder))
        }
    }

    /**
     * Returns silently when the loaded reminder has no id, and closes without writing when nothing
     * changed. copy keeps the id, createdAt, enabled, deleted and skipSync from the loaded model.
     */
    private suspend fun saveReminder(title: String, description: String, weekDays: List<Int>) {
        val oldReminder = state.reminder
        if (oldReminder.id.isEmpty()) return

        val hasChanges = state.hasChanges(
            title = title,
            description = description,
            weekdays = weekDays
        )

        if (!hasChanges) {
            sendEvent(ReminderDetailsEvent.Closed)
            return
        }

        // Update domain model preserving identity
        val newReminder = withComputedSchedule(
            oldReminder.copy(
                title = title,
                description = description,
                repeatMode = state.repeatMode,
                secondsOfDay = state.alarmTime,
                metadata = createSchedule(weekDays),
                tags = state.tags.existing.values.toSet(),
                startDate = state.reminderStartDate,
                endTimestamp = state.reminderEndTime,
                updatedAt = ZonedDateTime.now(),
                createNoteWhenDone = state.createNoteWhenDone,
                showInTimeline = state.showInTimeline
            )
        )

        // Save with relationships (handled by repository)
        val saved = repository.createOrUpdateReminder(
            newReminder,
            state.tags.tagsToAdd.values.toSet(),
            state.tags.tagsToRemove.values.toSet()
        )

        // Here the alarm is rescheduled from newReminder, the model sent to the repository, while
        // the Updated event and the analytics use the returned saved model.
        onReminderSaved(newReminder)

        sendEvent(ReminderDetailsEvent.Updated(saved))
        eventLogger.onNoticeShown(
            Events.updateReminder(
                saved.repeatMode.label,
                saved.metadata.interval
            )
        )
        ResultBus.updateTimeline()
    }

    /**
     * Only repeatMode is replaced: autoFixRepeatMode derives it from the metadata and falls back
     * to the current mode. Both save paths apply this before persisting.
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

    override fun handleAction(action: UiAction) {
        when (action) {
            is ReminderDetailsAction.Initialize -> {
                loadState(
                    firstDayOfWeek = action.weekStartsAt,
                    reminderId = action.reminderId,
                    reminderExtras = action.extras
                )
            }

            is ReminderDetailsAction.UpdateTime -> {
                // Seconds are always zero, so hour 7 and minute 30 give 07:30:00. The timezone is
                // reset to the device default, even for a reminder loaded with another zone.
                updateState(
                    state.copy(
                        alarmTime = LocalTime.of(
                            action.hourOfDay,
                            action.minuteOfHour,
                            0
                        ),
                        timezone = ZoneId.systemDefault()
                    )
                )
            }

            is RepeatPanel.RepeatAction -> {
                // Goes through the mapper and updater pair, so only the four repeat fields can
                // change.
                val newState = reducer.reduce(state, action)
                updateState(newState)
            }

            is ReminderDetailsAction.SaveReminder -> {
                // Saving and deleting run in coroutines, so their events arrive after handleAction
                // returns.
                launch { submitReminder(action) }
            }

            is ReminderDetailsAction.Back -> {
                launch { checkAndDelete() }
            }

            is ReminderDetailsAction.SaveState -> {
                // Stores the draft title and description and writes the selected days straight
                // into metadata.weekly, through setStateNow rather than updateState.
                setStateNow(state.copy(
                    metadata = state.metadata.copy(weekly = action.selectedDays),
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
                // Closes without checking for unsaved edits, unlike a back press through
                // SaveReminder.
                sendEvent(ReminderDetailsEvent.Closed)
            }

            // ==================== TAG ACTIONS ====================
            is TagAction -> {
                // Includes the UpdateTags actions dispatched from the ResultBus subscription.
                applyTags(action)
            }
        }
    }
}
