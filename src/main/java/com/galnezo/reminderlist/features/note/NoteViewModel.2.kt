package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.EventLogger
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.logEvent
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.base.action.Action
import com.galnezo.reminderlist.base.addDisposable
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
import com.galnezo.reminderlist.features.board.BoardList
import com.galnezo.reminderlist.features.board.ChangeBoardListUsecase
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.checklist.UpdatedChecklist
import com.galnezo.reminderlist.features.checklist.toMetadata
import com.galnezo.reminderlist.features.note.list.DeleteNoteUseCase
import com.galnezo.reminderlist.features.purchases.PremiumFeature
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.reminders.Reminder
import com.galnezo.reminderlist.features.reminders.TaskKind
import com.galnezo.reminderlist.features.reminders.alarm.ReminderAlarm
import com.galnezo.reminderlist.features.reminders.datefields.ReminderAction
import com.galnezo.reminderlist.features.reminders.settings.ReminderAnchor
import com.galnezo.reminderlist.features.reminders.settings.ReminderEffect
import com.galnezo.reminderlist.features.reminders.settings.ReminderOffset
import com.galnezo.reminderlist.features.reminders.settings.ReminderPresets
import com.galnezo.reminderlist.features.reminders.ReminderSetting
import com.galnezo.reminderlist.features.reminders.settings.applyTo
import com.galnezo.reminderlist.features.reminders.settings.isSameAs
import com.galnezo.reminderlist.features.reminders.settings.toSetting
import com.galnezo.reminderlist.features.tags.manage.ManageTagsReducer
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import com.galnezo.reminderlist.features.tags.manage.TagAction
import com.galnezo.reminderlist.features.tags.manage.toTagMap
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.notifications.NotificationItem
import com.galnezo.reminderlist.notifications.NotificationPreferences
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.util.minutesBetween
import com.galnezo.reminderlist.util.toMinuteOfDay
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import com.galnezo.reminderlist.util.orNullIfEmpty
import ui.text.core.textOf

// Main note management view model for handling note operations
// Coordinates note state, reminders, checklists, and user interactions
class NoteViewModel(
    private val repository: NoteRepository,
    private val bookmarkRepository: BookmarkRepository,
    private val boardRepository: BoardRepository,
    private val checklistRepository: ChecklistRepository,
    private val featureGuard: PurchaseValidator,
    private val eventLogger: EventLogger,
    private val journeyLogger: JourneyLogger,
    private val notificationOptions: NotificationPreferences
) : StateViewModel<NoteState>(NoteState()) {

    private val deleteNoteUseCase = DeleteNoteUseCase(repository)
    /**
     * Applies PriorityAction by copying the chosen priority into the state.
     */
    private val stateHolder = NoteStateHolder<NoteState> { state, priority -> state.copy(priority = priority) }
    private val timeSuggestionProvider = TimeSuggestionProvider()
    private val changeBoardListUsecase = ChangeBoardListUsecase(repository, boardRepository)

    private fun checkForScheduleConflict() {
        val checklistTimestamp = state.timestamp ?: return
        val checklistDate = checklistTimestamp.date ?: return
        val nowDate = LocalDate.now()

        if (state.type != ItemType.TASK ||
            state.status != ItemStatus.PENDING ||
            checklistDate < nowDate
        ) return

        // An edit that leaves the stored timestamp untouched gets no suggestion.
        if (state.mode == EditMode.EDIT && state.timestamp == state.note.timestamp) return

        launch {
            val nowTime = LocalTime.now()
            // State is read again inside the coroutine, so the time comes from whatever timestamp
            // holds when it runs. With no time set, nothing is suggested.
            val currentTime = state.timestamp?.time ?: return@launch
            // Today's past times are not used as the starting point for a suggestion
            val startTimeCandidate = if (checklistDate == nowDate && currentTime < nowTime) null else currentTime
            val selectedTime = getTimeSuggestion(checklistDate, startTimeCandidate)

            if (selectedTime != null) {
                setState(state.copy(timeSuggestion = selectedTime))
            }
        }
    }

    //region Lifecycle Init

    init {
        // Routed through dispatch so tag changes go through the same reducer as other TagActions.
        addDisposable(ResultBus.getInstance().listen<Set<MiniTag>>("tags_selected", true) { tags ->
            dispatch(TagAction.UpdateTags(tags))
        })

        // Only the status is taken from notes saved on other screens, so title and description
        // edits in progress here are kept. Events from NOTE_DETAILS are skipped because this
        // screen already holds that state.
        addDisposable(ResultBus.getInstance().listen<NoteEvent2>("note_updated", true) { result ->
            if (result.source != NoteScreen.NOTE_DETAILS && state.note.id == result.note.id) {
                val updatedNote = result.note
                setState(
                    state.copy(
                        note = state.note.copy(status = updatedNote.status),
                        status = updatedNote.status
                    )
                )
            }
        })

        // A bookmark can only fill a note being created. The id is stored first and the content is
        // filled in asynchronously by BookmarkLoaded.
        addDisposable(ResultBus.getInstance().listen<BookmarkItem>("select_bookmark", true) { bookmarkItem ->
            if (state.mode == EditMode.CREATE) {
                setState(state.copy(bookmark = BookmarkMetaData(bookmarkItem.id)))
                dispatch(NoteEvent.BookmarkLoaded(bookmarkItem))
            }
        })
    }

    //endregion

    //region Actions

    override fun processAction(action: Action) {
        when (action) {
            is NoteEvent.NoteRequest.LoadNote -> loadNote(action.noteId)

            is NoteEvent.NoteRequest.NewNote -> launch {
                loadNewNote(
                    action.dateTime,
                    action.prefill?.type,
                    action.bookmarkId,
                    action.listId,
                    action.prefill?.title,
                    action.prefill?.description
                )
            }

            is NoteEvent.PickDate -> sendEffect(ShowDatePicker(state.timestamp?.date))

            is NoteEvent.PickTime -> sendEffect(ShowTimePicker(state.timestamp?.time))

            is NoteEvent.TimeChanged -> changeBoardTime(action.time, action.source)

            is NoteEvent.DateChanged -> changeBoard(action.date)

            is NoteEvent.DateTimeChanged -> changeBoardAndTime(action.date, action.time, action.source)

            is NoteEvent.SaveOrDiscard -> saveOrDiscard(action)

            is NoteEvent.Delete -> {
                if (state.mode == EditMode.EDIT) {
                    deleteNote(state.note)
                }
            }

            is NoteEvent.Discard -> discardChanges()

            is NoteEvent.Duplicate -> {
                if (state.mode == EditMode.EDIT) {
                    duplicateNote(state.note)
                }
            }

            is NoteEvent.CreateNew -> createNewNote(action.title, action.description, action.checklist)

            is NoteEvent.Share -> {
                if (state.mode == EditMode.EDIT) {
                    eventLogger.track(Events.shareAppEvent())
                    sendEffect(ShareNote(state.note))
                }
            }

            is NoteEvent.ShareChecklist -> {
                if (state.mode == EditMode.EDIT) {
                    eventLogger.track(Events.shareChecklist())
                    sendEffect(ShareNoteChecklist(state.note, action.checklist))
                }
            }

            is TagAction -> onTagsChanged(action)

            is NoteEvent.TextChanged ->
                setStateSilently(state.copy(title = action.title, description = action.description))

            is NoteEvent.ChangeType -> {
                eventLogger.track(Events.changeNoteType(action.type, !action.showMessage))
                // Switching to LOG forces PENDING. Switching to TASK restores the saved note's
                // status, not the status edited on this screen.
                val status = if (action.type == ItemType.LOG) ItemStatus.PENDING else state.note.status
                setState(state.copy(type = action.type, status = status))

                if (action.showMessage) {
                    val message = when (action.type) {
                        ItemType.TASK -> textOf(R.string.note_converted_to_task_message)
                        ItemType.LOG -> textOf(R.string.note_converted_to_note_message)
                    }
                    val undoAction = when (action.type) {
                        ItemType.LOG -> NoteEvent.ChangeType(ItemType.TASK)
                        ItemType.TASK -> NoteEvent.ChangeType(ItemType.LOG)
                    }
                    sendEffect(ShowUndoSnackbar(message, undoAction))
                }
            }

            is NoteEvent.StatusChanged -> {
                // Status only changes for saved tasks, and only to a different value. Marking DONE
                // cancels the stored reminder's alarm at once, before any save.
                if (state.mode == EditMode.EDIT && state.type == ItemType.TASK && state.status != action.status) {
                    setState(state.copy(status = action.status))
                    if (action.status == ItemStatus.DONE) {
                        cancelReminderAlarm(state.note)
                    }
                }
            }

            is ReminderAction.Set -> {
                // An equal setting is a no-op, so no effect, event or alarm cancel is sent.
                if (state.reminderSetting.isSameAs(action.setting)) return

                val hadReminder = state.reminderSetting != null
                setState(state.copy(reminderSetting = action.setting))
                // Added(true) marks a first reminder, as opposed to a replacement.
                sendEffect(ReminderEffect.Added(!hadReminder))

                // Null when there is no timestamp; otherwise minutes between the timestamp and the
                // reminder time.
                val offsetMinutes = state.timestamp?.dateTime?.let { minutesBetween(it, action.setting.dateTime) }
                logEvent(Events.reminderSet(action.source, action.setting.key ?: "null", offsetMinutes))
                // Cancels the alarm of the stored reminder. The new setting only becomes a
                // Reminder through buildReminder on save.
                cancelReminderAlarm(state.note)
            }

            is ReminderAction.Remove -> {
                setState(state.copy(reminderSetting = null))
                sendEffect(ReminderEffect.Removed)
                logEvent(Events.reminderRemoved())
                cancelReminderAlarm(state.note)
            }

            is NoteEvent.BookmarkLoaded -> onBookmarkLoaded(action.bookmark)

            is NoteEvent.PinNotification -> {
                if (state.mode == EditMode.EDIT && state.note.id.isNotEmpty()) {
                    NotificationHelper.pin(ReflogApp.getInstance(), buildNotification(state.note))
                    eventLogger.track(Events.pinNote())
                }
            }

            is NoteEvent.ShowOptions -> sendEffect(ShowNoteOptions(state))

            is NoteEvent.ChecklistUpdated ->
                setState(state.copy(checklist = state.checklist.copy(id = action.checklist.id)))

            is PriorityAction -> setState(stateHolder.reduce(state, action))

            is NoteEvent.ListSelected -> launch {
                onBoardListSelected(action.board)
            }

            else -> Unit
        }

        // Runs after every action, but only date and time actions mark the banner as seen.
        markDateInfoSeen(action)
    }

    /**
     * Saves without notify, then resets to a blank note that keeps the type, timestamp, reminder
     * setting and tag selection, so several notes can be entered in a row.
     */
    private fun createNewNote(title: String, description: String, checklist: UpdatedChecklist?) {
        launch {
            val noteAction = when (state.type) {
                ItemType.LOG -> textOf(R.string.note_create_new_note_message)
                ItemType.TASK -> textOf(R.string.note_create_new_task_message)
            }

            // A failed create, from blank text or a failed save, shows the error and stops,
            // leaving the entered text in place. In edit mode an update that returns false still
            // resets the form, just without the snackbar.
            if (state.mode != EditMode.EDIT) {
                val status = saveNote(title, description, checklist, false)
                if (!status) {
                    val emptyNote = when (state.type) {
                        ItemType.LOG -> textOf(R.string.note_create_new_note_empty_note_error)
                        ItemType.TASK -> textOf(R.string.note_create_new_note_empty_task_error)
                    }
                    sendEffect(ShowSnackbar(emptyNote))
                    return@launch
                }
                sendEffect(ShowSnackbar(noteAction))
            } else if (updateNote(title, description, checklist, false)) {
                sendEffect(ShowSnackbar(noteAction))
            }

            // Reset state for the next note
            val savedNote = state.note
            setState(
                state.copy(
                    mode = EditMode.CREATE,
                    note = newNote(type = state.type),
                    timestamp = state.timestamp,
                    tags = ManageTagsState(enabled = true, selectedTags = savedNote.tags.toTagMap()),
                    bookmark = null,
                    title = "",
                    description = "",
                    status = ItemStatus.PENDING,
                    reminderSetting = state.reminderSetting,
                    checklist = ChecklistState()
                )
            )
            sendEffect(NewNoteCreated(savedNote))
            eventLogger.track(Events.createBookmark())
        }
    }

    private fun discardChanges() {
        // Only a checklist created for an unsaved new note and flagged deleteIfNotSaved is
        // cancelled. Checklists of existing notes are left alone.
        if (state.mode != EditMode.CREATE || state.checklist.deleteIfNotSaved.not()) return

        launch {
            val checklistId = state.checklist.id ?: return@launch
            checklistRepository.cancelResult(checklistId)
        }
    }

    private fun duplicateNote(eventNote: Note) {
        launch {
            val checklistMetadata = eventNote.checklist
            val checklist = if (checklistMetadata == null) {
                null
            } else {
                checklistRepository.getChecklistForDuplicate(checklistMetadata.id, false, true)
            }
            val note = newNote(type = eventNote.type)

            val timestamp = eventNote.timestamp?.withTimestamp(LocalDateTime.now())

            setState(
                state.copy(
                    mode = EditMode.CREATE,
                    note = note,
                    timestamp = timestamp,
                    tags = ManageTagsState(enabled = true, selectedTags = eventNote.tags.toTagMap()),
                    status = ItemStatus.PENDING,
                    reminderSetting = state.reminderSetting,
                    checklist = ChecklistState(checklist?.id, true)
                )
            )
            eventLogger.track(Events.duplicateLogEvent())
            sendEffect(NoteDuplicated)
        }
    }

    private fun deleteNote(note: Note) {
        launch {
            deleteNoteUseCase.deleteNote(note, NoteScreen.NOTE_DETAILS)
            eventLogger.track(Events.deleteLogEvent())
            sendEffect(NoteDeleted(note))
        }
    }

    private fun changeBoard(date: LocalDate) {
        // Re-picking the same date is ignored so an existing time suggestion is not cleared.
        if (state.timestamp?.date == date) return
        // Keeps the current time, if any, on the new date.
        val listTimestamp = Timestamp.of(date, state.timestamp?.time)

        // Any suggestion computed for the old date is dropped before a new check runs.
        setState(state.copy(timestamp = listTimestamp, timeSuggestion = null))
        checkForScheduleConflict()
    }

    private fun changeBoardAndTime(date: LocalDate, time: LocalTime?, source: String?) {
        // Unlike changeBoard, an equal date with a different time still counts as a change here.
        val dateTimeTimestamp = Timestamp.of(date, time)
        if (state.timestamp == dateTimeTimestamp) return

        setState(state.copy(timestamp = dateTimeTimestamp, timeSuggestion = null))
        checkForScheduleConflict()
    }

    private fun changeBoardTime(time: LocalTime, source: String? = null) {
        if (state.timestamp?.time == time) return
        // Without a timestamp there is no date to attach the time to, so withTime is not called
        // and the timestamp stays null.
        val newTimestamp = state.timestamp?.withTime(time)

        setState(state.copy(timestamp = newTimestamp, timeSuggestion = null))
        checkForScheduleConflict()

        // Only logged for tasks with a named source. Times applied from loadNewNote pass no source
        // and are never logged.
        if (state.type == ItemType.TASK && !source.isNullOrEmpty()) {
            logEvent(Events.checklistCreated(source))
        }
    }

    private fun saveOrDiscard(action: NoteEvent.SaveOrDiscard) {
        // The discard prompt only applies to new notes; edits are always saved.
        if (action.askToDiscard && state.mode == EditMode.CREATE) {
            val hasChecklistChanges = action.checklist?.hasChanges == true
            // Unchanged text and checklist close without asking; otherwise the user must confirm
            // the discard.
            if (!(hasChanges(state, action.title, action.description) || hasChecklistChanges)) {
                sendEffect(CloseNote)
            } else {
                sendEffect(ConfirmDiscard)
            }
            return
        }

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

    private fun createReminder(note: Note, dateTime: LocalDateTime, source: String?): Reminder =
        note.reminder
            ?.copy(
                dateTime = dateTime,
                source = source
            )
            ?: Reminder.create(dateTime, TaskKind.TASK, source)

    private fun onTagsChanged(action: TagAction) =
        setState(state.copy(tags = ManageTagsReducer.reduce(state.tags, action)))

    private fun clearResults() {
        ResultBus.reset()
    }

    private fun scheduleNotification(note: Note) {
        val notificationItem = buildNotification(note)

        NotificationHelper.postIfActive(ReflogApp.getInstance(), notificationItem)
    }

    private fun buildNotification(note: Note): NotificationItem? =
        toNotification(note, notificationOptions)

    private fun cancelReminderAlarm(note: Note) {
        // Only a stored reminder with an id has an alarm to cancel; unsaved settings have none.
        note.reminder?.id?.let { ReminderAlarm.cancel(it) }
    }

    private fun markDateInfoSeen(action: Action) {
        if (action is NoteEvent.TimeChanged || action is NoteEvent.DateChanged ||
            action is NoteEvent.PickTime || action is NoteEvent.PickDate
        ) {
            if (state.mode == EditMode.CREATE) {
                // The create and edit date banners are tracked as seen separately.
                sendEffect(BannerEffect.MarkShown("info_create_note_date"))
            } else {
                sendEffect(BannerEffect.MarkShown("info_edit_note_date"))
            }
        }
    }

    private fun logNoteSaved(isEdit: Boolean, note: Note, savedNote: Note) {
        val event = if (isEdit) {
            Events.editNote(
                savedNote.type,
                state.tags.addedTags.size,
                state.tags.removedTags.size,
                note.timestamp != state.note.timestamp
            )
        } else {
            Events.createNote(
                savedNote.type,
                savedNote.tags.size,
                savedNote.list != null,
                state.bookmark?.id != null,
                savedNote.reminder != null
            )
        }
        eventLogger.track(event)
        // Journey logging only covers newly created notes.
        if (!isEdit) {
            journeyLogger.logNoteCreated(savedNote)
        }
    }

    private suspend fun onBoardListSelected(board: BoardList?) {
        val noteList = state.note.list
        // Reselecting the note's current list keeps its stored order instead of resetting it to 0.
        if (noteList != null && noteList.id == board?.id) {
            setState(state.copy(list = noteList))
            return
        }

        if (board == null) {
            setState(state.copy(list = null))
            return
        }

        // Order 0 is only a placeholder. createListOrder assigns the real next order when the note
        // is saved.
        val boardMetaData = NoteBoardList(board.id, 0f)
        setState(state.copy(list = boardMetaData))
    }

    private fun buildReminder(note: Note): Reminder? {
        val reminderState = state.reminderSetting ?: return null
        if (state.timestamp == null && reminderState.key == null) {
            return createReminder(note, reminderState.dateTime, null)
        }

        // Offsets tied to a date or time need those parts of the timestamp
        val canApply = when (ReminderOffset.fromKey(reminderState.key)?.anchor) {
            ReminderAnchor.BEFORE -> state.timestamp?.time != null && state.timestamp?.date != null
            ReminderAnchor.ON_THE_DAY -> state.timestamp?.date != null
            else -> true
        }
        if (!canApply) return null

        // For a keyed setting, this null check is what drops the reminder when the timestamp has
        // no dateTime.
        val dateTime = state.timestamp?.dateTime ?: return null
        val reminderTime = state.reminderSetting?.applyTo(dateTime) ?: return null
        return createReminder(note, reminderTime, reminderState.key)
    }

    private suspend fun createListOrder(note: Note): NoteBoardList? {
        val selectedList = state.list
        // An unchanged list keeps its stored order. A new list appends the note after the current
        // last order, and a cleared list gives null.
        if (selectedList?.id == note.list?.id) return note.list
        if (selectedList == null) return null

        val order = changeBoardListUsecase.getNextOrder(selectedList.id)
        return NoteBoardList(selectedList.id, order)
    }

    /**
     * Returns the first suggestion whose minute of day lies in fromMinute..endMinute, inclusive.
     * For today the lower bound is the current minute: at 14:30 that is 870, so a 09:00 suggestion
     * (540) is skipped.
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
        // Both fields blank is never saved. With a checklist an error is shown; otherwise the
        // screen closes if notify is set. Both paths return false, which createNewNote reports as
        // an empty note.
        if (title.isBlank() && description.isBlank()) {
            if (checklist != null) {
                sendEffect(ShowSnackbar(textOf(R.string.reminder_save_error_empty_title)))
                return false
            }
            if (notify) {
                sendEffect(CloseNote)
            }
            return false
        }

        val metadata = checklist?.checklist?.toMetadata()
        // An empty id marks a new note; the repository returns the stored copy with its id.
        val note = Note(
            id = "",
            title = title,
            description = description,
            createdAt = LocalDateTime.now(),
            updatedAt = LocalDateTime.now(),
            timestamp = state.timestamp,
            type = state.type,
            status = state.status,
            priority = state.priority,
            checklist = metadata,
            source = NoteSource.USER,
            isArchived = false
        )
        return saveNote(note, notify)
    }

    private suspend fun updateNote(
        title: String,
        description: String,
        checklist: UpdatedChecklist?,
        notify: Boolean = true
    ): Boolean {
        val hasChecklistChanges = checklist != null && checklist.hasChanges
        // The change check comes first, so an untouched note closes without an error even if its
        // text is blank.
        if (!hasChanges(state, title, description) && !hasChecklistChanges) {
            if (notify) {
                sendEffect(CloseNote)
            }
            return false
        }

        if (title.isBlank() && description.isBlank()) {
            sendEffect(ShowSnackbar(textOf(R.string.reminder_save_error_empty_title)))
            return false
        }

        val metadata = checklist?.checklist?.toMetadata()
        return saveNote(
            state.note.copy(
                title = title,
                description = description,
                updatedAt = LocalDateTime.now(),
                timestamp = state.timestamp,
                type = state.type,
                status = state.status,
                priority = state.priority,
                checklist = metadata
            ),
            notify
        )
    }

    private suspend fun saveNote(note: Note, notify: Boolean): Boolean {
        val reminder = buildReminder(note)
        val list = createListOrder(note)

        // Sets completedAt only when the status moves to DONE, using updatedAt; a move to any
        // other status clears it. An unchanged non-pending status keeps the stored value, and
        // PENDING always yields null.
        val completedAt = if (state.note.status != note.status) {
            if (note.status == ItemStatus.DONE) note.updatedAt else null
        } else if (note.status != ItemStatus.PENDING) {
            note.completedAt
        } else {
            null
        }

        val savedNote = repository.saveNote(
            note.copy(completedAt = completedAt, reminder = reminder, list = list),
            state.tags.addedTags.values.toSet(),
            state.tags.removedTags.values.toSet()
        )

        // An empty id from the repository means the save did not happen. SaveFailed is only shown
        // when notify is set, but the method returns false either way.
        if (savedNote.id.isEmpty()) {
            if (notify) {
                sendEffect(SaveFailed)
            }
            return false
        }

        // && binds tighter than ||, so the old alarm is cancelled when the task has just become
        // DONE, or whenever the saved timestamp differs from the edited one. This compares against
        // state.note before loadEditState replaces it.
        if (savedNote.status == ItemStatus.DONE && state.note.status != savedNote.status ||
            savedNote.timestamp != state.timestamp
        ) {
            state.note.reminder?.id?.let { ReminderAlarm.cancel(it) }
        }

        // Must run after the checks above, because it overwrites state.note, state.timestamp and
        // the rest with the saved note.
        loadEditState(savedNote)
        clearResults()

        // Based on the id passed in, since savedNote always carries an id here.
        val isNew = note.id.isEmpty()
        if (notify) {
            sendEffect(NoteSaved(savedNote, isNew, state.bookmark, state.list?.id))
        }
        logNoteSaved(note.id.isNotEmpty(), note, savedNote)
        scheduleNotification(savedNote)
        return true
    }

    /**
     * After any load or save the screen is in edit mode, the type can no longer be changed, and
     * the checklist is not flagged for deletion.
     */
    private suspend fun loadEditState(note: Note) {
        setState(
            state.copy(
                initialized = true,
                mode = EditMode.EDIT,
                note = note,
                timestamp = note.timestamp,
                tags = state.tags.copy(enabled = true, initialTags = note.tags.toTagMap()),
                list = note.list,
                type = note.type,
                status = note.status,
                priority = note.priority,
                reminderSetting = note.reminder?.toSetting(),
                canChangeType = false,
                checklist = ChecklistState(note.checklist?.id, false)
            )
        )
    }

    private fun loadNote(checklistId: String) {
        // Requesting the note already shown does nothing.
        if (state.note.id == checklistId)
            return

        // A new note that is already being created is not replaced
        if (state.initialized && state.mode != EditMode.EDIT) return

        launch {
            val note = repository.getNote(checklistId)
            if (note != null) {
                sendEffect(BannerEffect.Show(BannerCategory.EDIT_NOTE))
                loadEditState(note)
            } else {
                sendEffect(NoteNotFound)
            }
            // Runs whether or not the note was found.
            loadFeatureGuardData()
        }
    }

    private fun loadBookmark(bookMarkId: String) {
        execute({ bookmarkRepository.getBookmark(bookMarkId) }) { this }
    }

    private suspend fun loadNewNote(
        dateTime: LocalDateTime?,
        type: ItemType?,
        bookmarkId: String?,
        listId: String?,
        title: String?,
        description: String?
    ) {
        // A second new-note request while one is being created is ignored, so the entered data is
        // kept.
        if (state.initialized && state.mode == EditMode.CREATE) return

        // An explicit type wins, then the last type used, then TASK.
        val noteType = type ?: journeyLogger.lastNoteType ?: ItemType.TASK
        var reminderSetting: ReminderSetting? = null

        val totalCount = repository.getCount()
        // A default reminder is only added for tasks that start with a date. The second argument
        // to isAllowed is true while fewer than 10 notes exist.
        if (dateTime != null && noteType == ItemType.TASK &&
            featureGuard.isAllowed(PremiumFeature.TASK_REMINDERS, totalCount < 10)
        ) {
            val defaultKey = AppPreferences.getInstance().defaultReminderKey
            if (defaultKey != null) {
                // An empty stored key is treated as no default.
                val reminderKey = orNullIfEmpty(defaultKey)
                if (reminderKey != null) {
                    // Yields null when the key cannot be applied to this dateTime, and then no
                    // reminder is set.
                    val reminderTime = ReminderPresets.resolve(reminderKey, dateTime)
                    if (reminderTime != null) {
                        reminderSetting = ReminderSetting(reminderKey, reminderTime)
                    }
                }
            }
        }

        val timestamp = Timestamp.from(dateTime)
        setState(
            state.copy(
                initialized = true,
                mode = EditMode.CREATE,
                note = state.note.copy(title = title ?: "", description = description ?: "", timestamp = timestamp),
                timestamp = timestamp,
                tags = ManageTagsState(enabled = true),
                list = listId?.let { NoteBoardList(it, 0f) },
                bookmark = bookmarkId?.let { BookmarkMetaData(it) },
                type = noteType,
                reminderSetting = reminderSetting,
                canChangeType = type == null,
                canSelectBookmark = bookmarkId == null
            )
        )

        if (bookmarkId != null) {
            loadBookmark(bookmarkId)
        }
        loadFeatureGuardData()

        // Replaces the time passed in with the first free suggestion. changeBoardTime also runs
        // the schedule check and clears any earlier suggestion.
        if (state.type == ItemType.TASK && dateTime != null) {
            val suggestedTime = getTimeSuggestion(dateTime.toLocalDate())
            if (suggestedTime != null) {
                changeBoardTime(suggestedTime)
            }
        }

        sendEffect(BannerEffect.Show(BannerCategory.CREATE_NOTE))
    }

    private fun loadFeatureGuardData() {
        launch {
            // totalReminders holds the count of all notes from the repository.
            val totalCount = repository.getCount()
            setState(state.copy(totalReminders = totalCount))
        }
    }

    private fun onBookmarkLoaded(bookmark: BookmarkItem) {
        launch {
            val bookmarkChecklist = bookmark.checklist
            val checklist = if (bookmarkChecklist == null) {
                null
            } else {
                checklistRepository.getChecklistForDuplicate(bookmarkChecklist.id, false, true)
            }

            // The temporary checklist is replaced by the bookmark's one
            val currentChecklistId = state.checklist.id
            // The temporary checklist is only cancelled when a different bookmark checklist
            // replaces it. If the bookmark has no checklist, the state's checklist id becomes
            // null.
            if (checklist != null && currentChecklistId != null && checklist.id != currentChecklistId) {
                checklistRepository.cancelResult(currentChecklistId)
            }

            val note = state.note.copy(title = bookmark.title, description = bookmark.description)
            val tags = state.tags.copy(selectedTags = bookmark.tags.toTagMap())
            setState(
                state.copy(
                    mode = EditMode.CREATE,
                    note = note,
                    tags = tags,
                    title = bookmark.title,
                    description = bookmark.description,
                    priority = bookmark.priority,
                    checklist = ChecklistState(checklist?.id, true)
                )
            )
        }
    }

    //endregion
}
