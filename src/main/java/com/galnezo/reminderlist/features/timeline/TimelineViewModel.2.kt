package com.galnezo.reminderlist.features.timeline

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.AnalyticsEvent
import com.galnezo.reminderlist.analytics.EventLogger
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.networking.model.PollingResult
import com.galnezo.reminderlist.core.networking.sync.NoteSyncService
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.features.board.Board
import com.galnezo.reminderlist.features.board.events.ListEvent
import com.galnezo.reminderlist.features.calendar.CalendarEventSource
import com.galnezo.reminderlist.features.calendar.DateSelection
import com.galnezo.reminderlist.features.checklist.usecase.UpdateChecklistItemUseCase
import com.galnezo.reminderlist.features.note.NoteEvent
import com.galnezo.reminderlist.features.note.NoteModel
import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.replaceNote
import com.galnezo.reminderlist.features.note.timelineDate
import com.galnezo.reminderlist.features.note.list.BulkAction
import com.galnezo.reminderlist.features.note.list.BulkActionHandler
import com.galnezo.reminderlist.features.note.list.MarkTaskDoneUseCase
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.timeline.repository.ChecklistEntry
import com.galnezo.reminderlist.features.timeline.repository.TimelineRepository
import com.galnezo.reminderlist.features.timeline.repository.TimelineResponse
import com.galnezo.reminderlist.features.timeline.data.hasNoItems
import com.galnezo.reminderlist.features.timeline.data.removeItem
import com.galnezo.reminderlist.features.timeline.data.replaceItem
import com.galnezo.reminderlist.features.timeline.adapter.DiffCalculator
import com.galnezo.reminderlist.features.timeline.adapter.TimelineBuilder
import com.galnezo.reminderlist.util.exhaustive
import com.galnezo.reminderlist.util.runDelayed
import k.b.a.f_2
import k.b.a.t
import kotlinx.coroutines.delay

class TimelineViewModel(
    private val strategy: TimelineStrategy,
    private val timelineBuilder: TimelineBuilder,
    noteRepository: NoteRepository,
    private val repository: TimelineRepository,
    private val userPreferences: AppPreferences,
    private val timelineDiffCalculator: DiffCalculator,
    private val eventLogger: EventLogger,
) : BaseViewModel<TimelineUiState>() {

    // While set, state changes are only stored; the caller publishes afterwards
    private var suppressUpdates: Boolean = false

    // Forces the next publish to rebuild the timeline items
    private var forceRebuild: Boolean = false

    private val bulkActionHandler = BulkActionHandler(noteRepository, repository.boardRepository())
    private val markTaskDoneUseCase = MarkTaskDoneUseCase(noteRepository)
    private val updateChecklistItemUseCase =
        UpdateChecklistItemUseCase(ChecklistRepository.getInstance(), noteRepository)
    private val stateLiveData = MutableLiveData<TimelineUiState>()
    private var state: TimelineUiState = TimelineUiState()

    init {
        onResult<Tag>("tag_deleted") { tag ->
            val miniTag = tag.mini()
            applyNoteOrTagChange {
                removeTagFromNotes(miniTag)
                removeTagFromReminders(miniTag)
            }
        }

        onResult<Tag>("tag_updated") { tag ->
            val miniTag = tag.mini()
            applyNoteOrTagChange {
                updateTagInNotes(miniTag)
                updateTagInReminders(miniTag)
            }
        }

        onResult<NoteEvent>("note_updated") { result ->
            repository.invalidateNotes()
            // Events this timeline posts itself carry strategy.source and are skipped here,
            // because the state already holds those changes. The notes cache is invalidated either
            // way.
            if (result.source != strategy.source) {
                handleNoteResult(result)
            }
        }

        onResult<Boolean>("restart_timeline") {
            resetTimeline()
        }

        if (strategy.reloadsOnReminderChanges()) {
            val onReminderChanged: (ReminderModel) -> Unit = {
                dispatch(TimelineAction.ReloadReminders)
            }
            listOf("user reminder created", "reminder updated", "reminder_toggled").forEach { key ->
                onResult(key, onReminderChanged)
            }

            // Removal events carry only a String. The reload is deferred by 100 ms in a coroutine
            // instead of running at once.
            val onReminderRemoved: (String) -> Unit = {
                launch {
                    delay(100)
                    dispatch(TimelineAction.ReloadReminders)
                }
            }
            listOf("reminder deleted", "reminder_actioned").forEach { key ->
                onResult(key, onReminderRemoved)
            }
        }

        if (strategy.reloadsOnCalendarChanges()) {
            val onCalendarChanged: (Boolean) -> Unit = {
                dispatch(TimelineAction.ReloadCalendarEvents)
            }
            listOf("invalidate_calendar_sync", "reload_calendar_events").forEach { key ->
                onResult(key, onCalendarChanged)
            }
        }

        // Rebuilds the items from the unchanged state after the boards cache is dropped.
        val onListChanged: (ListEvent) -> Unit = {
            repository.invalidateBoards()
            publishState(state, null)
        }
        listOf("list_created", "list_updated").forEach { key ->
            onResult(key, onListChanged)
        }

        // Deleting a list resets the whole timeline instead of only republishing it.
        onResult<ListEvent>("list_deleted") {
            repository.invalidateBoards()
            resetTimeline()
        }

        onResult<Int>("notes_synced") {
            // Only the date last scrolled to is reloaded. Nothing is reloaded if no date is set.
            val selectedDate = state.scrollTo
            if (selectedDate != null) {
                dispatch(TimelineAction.ReloadDate(selectedDate))
            }
        }

        onResult<PollingResult>("polling_result") { result ->
            var needsRefresh = false
            result.lists
                ?.takeIf { it.updated.isNotEmpty() || it.deletedIds.isNotEmpty() }
                ?.let {
                    repository.invalidateBoards()
                    needsRefresh = true
                }
            result.notes?.let { notes ->
                if (notes.updated.isNotEmpty() || notes.deletedIds.isNotEmpty()) {
                    repository.invalidateNotes()
                    needsRefresh = true
                }
                // When notes changed, the dispatched action publishes on its own, so needsRefresh
                // is cleared. This drops a refresh requested by list changes too. Otherwise the
                // list-driven value stands.
                needsRefresh = when {
                    notes.updated.isEmpty() && notes.deletedIds.isNotEmpty() -> {
                        dispatch(TimelineAction.RemoveNotes(notes.deletedIds))
                        false
                    }
                    notes.updated.isNotEmpty() -> {
                        dispatch(TimelineAction.RefreshAction)
                        false
                    }
                    else -> needsRefresh
                }
            }
            if (needsRefresh) {
                publishState(state, null)
            }
        }

        // Started last, once every result listener above is registered.
        NoteSyncService.getInstance().fetchNewNotes()
    }

    suspend fun loadBoards(): List<Board> = repository.loadBoards()

    override fun observe(owner: LifecycleOwner, observe: (TimelineUiState) -> Unit) {
        stateLiveData.observe(owner, Observer(observe))
    }

    override fun processAction(action: UiAction) {
        when (action) {
            is TimelineAction.InitializeAction -> {
                initializeTimeline(action)
            }
            is TimelineAction.UpdateScrollPosition -> {
                onScrollPositionChanged(action.position)
            }
            is TimelineAction.SelectDate -> {
                selectDate(action.selection)
            }
            is TimelineAction.ReloadDate -> {
                loadDate(action.date, action.date, true, action.scrollParams)
            }
            is TimelineAction.RefreshAction -> {
                reloadCurrentRange()
            }
            is TimelineAction.RemoveNote -> {
                removeNoteFromState(action.note)
            }
            is TimelineAction.RemoveNotes -> {
                removeNotesFromState(action.noteIds)
            }
            is TimelineAction.ScrolledToEnd -> {
                onScrolledToEnd()
            }
            is TimelineAction.ScrolledToStart -> {
                onScrolledToStart()
            }
            is TimelineAction.UpdateSearchQuery -> {
                searchNotes(action.query)
            }
            is TimelineAction.ToggleTaskStatus -> {
                toggleTaskStatus(action.noteId, action.keepVisible)
            }
            is TimelineAction.ToggleChecklistStatus -> {
                toggleChecklistStatus(action.item, action.restoredContent, action.keepVisible)
            }
            is TimelineAction.DeleteChecklistItem -> {
                deleteChecklistItem(action.item)
            }
            is TimelineAction.UpdateChecklistItemTitle -> {
                updateChecklistItemTitle(action.item, action.title)
            }
            is TimelineAction.MarkCalendarEventAsDone -> {
                markAsDone(action.item)
            }
            is TimelineAction.CreateTaskFromEvent -> {
                createTaskFromCalendarEvent(action.item)
            }
            is TimelineAction.ToggleTimelineView -> {
                applyState(state.copy(dayView = action.dayView))
                // The state is applied first and the choice is then stored in preferences.
                userPreferences.setDayView(action.dayView)
            }
            is TimelineAction.ChangeFilter -> {
                val configuration = userPreferences.timelineConfiguration()
                userPreferences.setTimelineConfiguration(configuration.copy(filter = action.filter))
                // State is set directly. The RefreshAction that follows reloads with replace =
                // true and publishes it.
                state = strategy.applyPreferences(userPreferences, state)
                dispatch(TimelineAction.RefreshAction)
            }
            is TimelineAction.ReloadReminders -> {
                // The cache is invalidated even when this strategy shows no reminders. Only the
                // load is skipped.
                repository.invalidateReminders()
                launchIf(strategy.showsReminders()) {
                    val reminders = repository.loadReminders()
                    applyState(state.copy(reminders = reminders))
                }
            }
            is TimelineAction.ReloadCalendarEvents -> {
                repository.invalidateCalendarEvents()
                launchIf(strategy.showsCalendarEvents()) {
                    applyState(state.copy(calendarEvents = repository.loadCalendarEvents()))
                }
            }
            is BulkAction -> {
                processBulkActions(action)
            }
        }
    }

    /**
     * Batches several state changes into a single publish. Each applyState inside change only
     * stores its result, and the combined state is compared once against the state from before the
     * batch.
     */
    private fun applyNoteOrTagChange(change: () -> Unit) {
        val previousState = state
        suppressUpdates = true
        change()
        val newState = state
        suppressUpdates = false
        publishIfNeeded(previousState, newState)
    }

    private fun handleNoteResult(result: NoteEvent) {
        when (result) {
            is NoteEvent.Deleted -> dispatch(TimelineAction.RemoveNote(result.note))
            is NoteEvent.Updated -> applyNoteUpdate(result.note)
            is NoteEvent.Created -> applyNoteUpdate(result.note)
        }.exhaustive
    }

    private fun applyNoteUpdate(updatedNote: NoteModel) {
        // && binds tighter than ||, so the note is hidden if it is a log while logs are off, a
        // done task while completed tasks are off, or it has no timeline date.
        val hiddenFromTimeline =
            !state.configuration.showLogs && updatedNote.type == NoteType.LOG ||
                !state.configuration.showCompletedTasks && updatedNote.type == NoteType.TASK &&
                updatedNote.status == NoteStatus.DONE ||
                updatedNote.timelineDate() == null

        if (hiddenFromTimeline) {
            // The removal is only stored here. forceRebuild makes the next publish rebuild the
            // items even if requiresRebuild would not. A note with no timeline date dispatches no
            // reload, so its removal waits for whatever publishes next.
            state = state.copy(notes = state.notes.removeNote(updatedNote))
            forceRebuild = true
        }

        val date = updatedNote.timelineDate()
        if (date != null) {
            dispatch(TimelineAction.ReloadDate(date, ScrollParams(delayMillis = 120, scrollToDate = true)))
        }
    }

    /**
     * State changes go through this order of checks. While suppressUpdates is set the state is
     * only stored. A pending forceRebuild always rebuilds. An equal state publishes nothing but
     * may still scroll. An uninitialized state is published as is, without building items.
     * Otherwise publishIfNeeded chooses between a plain publish and a rebuild.
     */
    private fun applyState(newState: TimelineUiState, scrollParams: ScrollParams? = null) {
        if (suppressUpdates) {
            state = newState
            return
        }

        if (forceRebuild) {
            state = newState
            publishIfNeeded(newState, newState, scrollParams)
            return
        }

        if (state == newState) {
            dispatchScroll(scrollParams, newState.scrollTo)
            return
        }

        if (!newState.initialized) {
            state = newState
            stateLiveData.value = newState
            dispatchScroll(scrollParams, newState.scrollTo)
            return
        }

        publishIfNeeded(state, newState, scrollParams)
    }

    private fun publishIfNeeded(
        previousState: TimelineUiState,
        newState: TimelineUiState,
        scrollParams: ScrollParams? = null
    ) {
        // A state that needs no rebuild is published with its existing items. Any other state, or
        // one with forceRebuild pending, goes through publishState.
        if (!forceRebuild && !previousState.requiresRebuild(newState)) {
            state = newState
            stateLiveData.value = newState
            dispatchScroll(scrollParams, state.scrollTo)
        } else {
            publishState(newState, scrollParams)
        }
    }

    // Rebuilds the timeline items off the given state and publishes the result
    private fun publishState(newState: TimelineUiState, scrollParams: ScrollParams?) {
        launch {
            val items = timelineBuilder.build(newState, userPreferences)
            val diffResult = timelineDiffCalculator.calculate(state.items, items)
            forceRebuild = false
            state = newState.copy(items = items, diffResult = diffResult)
            stateLiveData.value = state
            dispatchScroll(scrollParams, state.scrollTo)
        }
    }

    private fun dispatchScroll(params: ScrollParams?, date: f_2?) {
        // A scroll event is sent only when params are given, scrollToDate is set and a date
        // exists. It is sent after params.delayMillis.
        if (params != null && params.scrollToDate && date != null) {
            runDelayed(params.delayMillis) {
                sendEvent(TimelineEvent.ScrollTo(date, params.smoothScroll))
            }
        }
    }

    private fun applyTimelineResult(
        result: TimelineResponse,
        scrollTo: f_2?,
        replace: Boolean
    ) {
        if (replace) {
            applyState(
                state.copy(
                    initialized = true,
                    notes = result.notes,
                    rangeStart = result.start,
                    rangeEnd = result.end,
                    scrollTo = scrollTo,
                    configuration = strategy.configuration(userPreferences)
                ),
                ScrollParams()
            )
        } else {
            // A merge widens the range to the outermost of the four bounds. For example, a loaded
            // range of 10..20 and a result of 18..30 give 10..30.
            val dates = listOf(state.rangeStart, state.rangeEnd, result.start, result.end)
            val currentState = state
            val mergedNotes = currentState.notes.mergeNotes(result.notes)
            val rangeStart = dates.minOrNull() ?: state.rangeStart
            val rangeEnd = dates.maxOrNull() ?: state.rangeEnd
            applyState(
                currentState.copy(
                    notes = mergedNotes,
                    rangeStart = rangeStart,
                    rangeEnd = rangeEnd,
                    scrollTo = scrollTo
                )
            )
        }
    }

    private fun flushResults() {
        ResultBus.flush()
    }

    private fun initializeTimeline(action: TimelineAction.InitializeAction) {
        state = state.copy(dayView = action.dayView)
        applyState(strategy.applyPreferences(userPreferences, state))

        // Preferences are applied on every initialize, but an already loaded timeline is not
        // queried again.
        if (state.initialized) {
            return
        }

        launch {
            val result = repository.loadTimeline(strategy.initialQuery(action))
            val reminders = if (strategy.showsReminders()) {
                repository.loadReminders()
            } else {
                DayReminders()
            }
            val drafts = if (strategy.showsDrafts()) {
                repository.loadDrafts()
            } else {
                emptyList()
            }
            val calendarEvents = if (strategy.showsCalendarEvents()) {
                repository.loadCalendarEvents()
            } else {
                emptyList()
            }

            // Stored without publishing, so the single applyTimelineResult below publishes
            // reminders, drafts, calendar events and notes together.
            state = state.copy(
                reminders = reminders,
                calendarEvents = calendarEvents,
                drafts = drafts
            )

            applyTimelineResult(result, f_2.c0(), true)
        }
    }

    private fun onScrollPositionChanged(position: Int) {
        val item = state.items.getOrNull(position)
        // Only date header rows move scrollTo. getOrNull ignores positions outside the current
        // items.
        if (item is TimelineItem.DateHeader) {
            applyState(state.copy(scrollTo = item.date))
        }
    }

    private fun loadDate(
        date: f_2,
        scrollTo: f_2,
        force: Boolean,
        scrollParams: ScrollParams?
    ) {
        if (!state.initialized) {
            return
        }

        launch {
            // A non-forced load only scrolls when the range is fixed or the date already has a
            // row. ReloadDate passes force = true to always query.
            if (!force && (strategy.hasFixedRange() || state.items.indexOfDate(date) != -1)) {
                applyState(state.copy(scrollTo = scrollTo))
                dispatchScroll(scrollParams, scrollTo)
                return@launch
            }

            val result = repository.loadTimeline(strategy.rangeQuery(date.X(7L), date.j0(7L)))
            val loadedRange = state.rangeStart..state.rangeEnd
            // Only the ends of the result are tested. A result that encloses the whole loaded
            // range has neither end inside it, so it replaces the loaded range instead of merging
            // with it.
            val overlapsLoadedRange = result.start in loadedRange || result.end in loadedRange

            // A result that overlaps the loaded range is merged into it. One that doesn't replaces
            // the state, so the loaded range never spans dates that were never queried.
            applyTimelineResult(result, scrollTo, !overlapsLoadedRange)
            dispatchScroll(scrollParams, scrollTo)
        }
    }

    private fun loadMoreItems(
        rangeStart: f_2,
        rangeEnd: f_2,
        forward: Boolean,
    ) {
        launch {
            val initialResult = repository.loadTimeline(strategy.rangeQuery(rangeStart, rangeEnd))

            // With empty days hidden, an empty window would add no rows. In that case one extended
            // query is tried before paging in this direction is given up.
            if (!initialResult.hasNoItems() || state.configuration.showEmptyDays) {
                applyTimelineResult(initialResult, state.scrollTo, false)
                return@launch
            }

            val nextResult = repository.loadTimeline(
                strategy.extendedRangeQuery(rangeStart, rangeEnd, forward)
            )

            // Both windows came back empty, so the flag stops further paging in that direction.
            // The empty result is still merged, so the range grows over the dates just queried.
            if (nextResult.hasNoItems()) {
                if (forward) {
                    applyState(state.copy(endReached = true))
                } else {
                    applyState(state.copy(startReached = true))
                }
            }

            applyTimelineResult(nextResult, state.scrollTo, false)
        }
    }

    private fun loadNextItems() {
        if (state.endReached) {
            return
        }

        // The new window starts at the current rangeEnd, so the merged range stays contiguous.
        loadMoreItems(
            rangeStart = state.rangeEnd,
            rangeEnd = state.rangeEnd.j0(14L),
            forward = true,
        )
    }

    private fun loadPreviousItems() {
        if (state.startReached) {
            return
        }

        // The new window ends at the current rangeStart, so the merged range stays contiguous.
        loadMoreItems(
            rangeStart = state.rangeStart.X(14L),
            rangeEnd = state.rangeStart,
            forward = false,
        )
    }

    private fun onScrolledToEnd() {
        if (state.initialized && !strategy.hasFixedRange()) {
            // With reverseOrder the ends of the list are swapped, so reaching the end pages
            // backwards.
            if (state.configuration.reverseOrder) {
                loadPreviousItems()
            } else {
                loadNextItems()
            }
        }
    }

    private fun onScrolledToStart() {
        if (state.initialized && !strategy.hasFixedRange()) {
            if (state.configuration.reverseOrder) {
                loadNextItems()
            } else {
                loadPreviousItems()
            }
        }
    }

    private fun reloadCurrentRange() {
        if (!state.initialized) {
            return
        }

        launch {
            val query = strategy.rangeQuery(state.rangeStart, state.rangeEnd)
            val result = repository.loadTimeline(query)
            // Replacing rather than merging drops notes that no longer match, for example after a
            // filter change.
            applyTimelineResult(result, state.scrollTo, true)
        }
    }

    private fun processBulkActions(action: BulkAction) {
        launch {
            val updatedNotes = bulkActionHandler.process(action)
            applyState(state.copy(notes = state.notes.updateNotes(updatedNotes)))
            // Results are flushed only after the updated notes are applied.
            flushResults()
        }
    }

    private fun selectDate(selection: DateSelection) {
        // A date picked from a timeline row only updates scrollTo, with no load and no scroll
        // event.
        if (selection.source == CalendarEventSource.TIMELINE_ITEM) {
            applyState(state.copy(scrollTo = selection.date))
            return
        }

        val date = selection.date
        // Selecting today never sends a scroll event, because scrollToDate is false for it.
        loadDate(date, date, false, ScrollParams(scrollToDate = !selection.isToday))

        if (selection.isToday) {
            eventLogger.log(AnalyticsEvent.todaySelected())
        } else {
            eventLogger.log(AnalyticsEvent.dateSelected(date, selection.source.analyticsName))
        }
    }

    private fun removeNoteFromState(note: NoteModel) {
        applyState(state.copy(notes = state.notes.removeNote(note)))
    }

    private fun removeNotesFromState(noteIds: Collection<String>) {
        applyState(state.copy(notes = state.notes.removeNotes(noteIds)))
    }

    private fun removeTagFromNotes(tag: MiniTag) {
        applyState(state.copy(notes = state.notes.removeTag(tag.id)))
    }

    private fun removeTagFromReminders(tag: MiniTag) {
        applyState(state.copy(reminders = state.reminders.mapReminders { reminder -> reminder.withoutTag(tag) }))
    }

    private fun updateTagInNotes(tag: MiniTag) {
        applyState(state.copy(notes = state.notes.updateTag(tag)))
    }

    private fun updateTagInReminders(tag: MiniTag) {
        applyState(state.copy(reminders = state.reminders.mapReminders { reminder -> reminder.replaceTag(tag) }))
    }

    private fun resetTimeline() {
        repository.invalidateTimeline()
        repository.invalidateNotes()
        repository.invalidateReminders()
        repository.invalidateDrafts()
        repository.invalidateCalendarEvents()

        // initialized = false makes applyState publish this empty state without building items.
        // The next InitializeAction then loads again, because initializeTimeline only loads when
        // not initialized.
        applyState(
            state.copy(
                initialized = false,
                notes = TimelineNotes(),
                reminders = DayReminders(),
                calendarEvents = emptyList(),
                items = emptyList(),
                diffResult = null,
                endReached = false,
                startReached = false
            )
        )
    }

    private fun searchNotes(searchQuery: String) {
        // The query is stored before the search runs. If the strategy returns no search query,
        // nothing is loaded and only the query text changes.
        applyState(state.copy(search = state.search.copy(query = searchQuery)))

        launch {
            val query = strategy.searchQuery(searchQuery) ?: return@launch
            val result = repository.loadTimeline(query)
            applyTimelineResult(result, result.end, true)
        }
    }

    private fun toggleChecklistStatus(
        item: TimelineItem.ChecklistRow,
        restoredContent: String?,
        keepVisible: Boolean
    ) {
        val checklist = state.findChecklist(item.checklistId, item.parentType) ?: return
        val currentItem = checklist.items.firstOrNull { it.id == item.itemId } ?: return

        launch {
            // completedAt is set only when the item becomes checked, and cleared when it is
            // unchecked.
            val completedAt = if (!currentItem.checked) t.P() else null
            val newTitle = restoredContent?.let { g.b.a.l.a(it) } ?: currentItem.title

            val updatedItem = updateChecklistItemUseCase.update(
                currentItem.copy(
                    title = newTitle,
                    checked = !currentItem.checked,
                    completedAt = completedAt
                ),
                item.parentId
            ) ?: return@launch

            updateChecklistAndParent(item.parentId, item.parentType, checklist.replaceItem(updatedItem))

            // The snackbar is shown only when the toggled item would disappear from view, that is,
            // when completed items are hidden and the caller did not ask to keep it visible.
            if (!state.configuration.showCompletedChecklistItems && !keepVisible) {
                val messageRes = if (updatedItem.checked) {
                    R.string.mark_as_done_message
                } else {
                    R.string.mark_as_undone_message
                }
                // The undo action passes keepVisible = true, so undoing shows no second snackbar.
                val undoAction = TimelineAction.ToggleChecklistStatus(
                    item = item.copy(checked = updatedItem.checked),
                    keepVisible = true
                )
                sendEvent(TimelineEvent.ShowSnackbar(g.b.a.l.e(messageRes), undoAction))
            }
        }
    }

    private fun toggleTaskStatus(noteId: String, keepVisible: Boolean) {
        val note = state.notes.entries.firstOrNull { it.id == noteId } ?: return

        // Only tasks have a done status to toggle. Other note types are ignored.
        if (note.type != NoteType.TASK) {
            return
        }

        launch {
            val updatedNote = markTaskDoneUseCase.toggle(note, NoteScreen.TIMELINE)
            if (updatedNote != null) {
                val updatedNotes = state.notes.upsertNote(updatedNote)
                applyState(state.copy(notes = updatedNotes))

                if (!state.configuration.showCompletedTasks && !keepVisible) {
                    val messageRes = if (updatedNote.status == NoteStatus.DONE) {
                        R.string.mark_as_done_message
                    } else {
                        R.string.mark_as_undone_message
                    }
                    // keepVisible = true keeps the undo from raising another snackbar.
                    val undoAction = TimelineAction.ToggleTaskStatus(noteId, true)
                    sendEvent(TimelineEvent.ShowSnackbar(g.b.a.l.e(messageRes), undoAction))
                }
            }
        }
    }

    private fun updateChecklistItemTitle(item: TimelineItem.ChecklistRow, title: String) {
        // Blank titles and unchanged titles never reach the use case.
        if (title.isBlank()) {
            return
        }

        val checklist = state.findChecklist(item.checklistId, item.parentType) ?: return
        val currentItem = checklist.items.firstOrNull { it.id == item.itemId } ?: return

        if (currentItem.title == title) {
            return
        }

        launch {
            val updatedItem = updateChecklistItemUseCase.update(
                currentItem.copy(title = title),
                item.parentId
            )

            if (updatedItem != null) {
                updateChecklistAndParent(item.parentId, item.parentType, checklist.replaceItem(updatedItem))
            }
        }
    }

    private fun deleteChecklistItem(item: TimelineItem.ChecklistRow) {
        val checklist = state.findChecklist(item.checklistId, item.parentType) ?: return
        val currentItem = checklist.items.firstOrNull { it.id == item.itemId } ?: return

        launch {
            updateChecklistItemUseCase.delete(currentItem, item.parentId)
            // The item is removed from state whatever the delete call did, because its result is
            // not checked.
            updateChecklistAndParent(item.parentId, item.parentType, checklist.removeItem(currentItem))
        }
    }

    private suspend fun updateChecklistAndParent(
        parentId: String,
        parentType: TimelineItemType,
        checklist: ChecklistEntry
    ) {
        when (parentType) {
            TimelineItemType.NOTE -> {
                val note = repository.loadNote(parentId)
                val notes = state.notes

                if (note != null) {
                    // This post carries the timeline's own source, so this view model's
                    // note_updated listener only invalidates notes and does not apply it a second
                    // time.
                    NoteEvent.Updated(strategy.source, note).post()
                }

                applyState(
                    state.copy(
                        notes = TimelineNotes(
                            notes.entries.replaceNote(note),
                            notes.checklists + (checklist.id to checklist)
                        )
                    )
                )
                flushResults()
            }
            else -> flushResults()
        }
    }

    private fun markAsDone(item: TimelineItem.CalendarEventRow) {
        createTaskFromCalendarEvent(item, NoteStatus.DONE)
    }

    private fun createTaskFromCalendarEvent(item: TimelineItem.CalendarEventRow) {
        createTaskFromCalendarEvent(item, NoteStatus.PENDING)
    }

    private fun createTaskFromCalendarEvent(
        item: TimelineItem.CalendarEventRow,
        status: NoteStatus
    ) {
        val event = state.calendarEvents.firstOrNull { it.id == item.eventId } ?: return

        launch {
            val note = repository.createTaskFromEvent(event, status) ?: return@launch

            // Calendar events are reloaded after the task is created, so state holds the list as
            // it stands after creation.
            val calendarEvents = repository.loadCalendarEvents()

            applyState(
                state.copy(
                    notes = state.notes.upsertNote(note),
                    calendarEvents = calendarEvents
                )
            )

            // The Created event carries this timeline's own source, so this view model's listener
            // does not apply it again.
            NoteEvent.Created(strategy.source, note).post()

            flushResults()
        }
    }
}
