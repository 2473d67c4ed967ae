/*
 * Keeps a date-ordered timeline of notes, checklists, reminders, drafts and calendar events. It
 * loads that data in date windows through LegacyTimelineRepository and republishes when ResultBus
 * reports changes made elsewhere. UI actions enter through handleAction. Most paths then copy the
 * private state and pass it to applyState, which decides whether to only store it, post it to the
 * LiveData as is, or rebuild the item list with TimelineBuilder and DiffCalculator in a coroutine
 * before posting. The state, suppressUpdates and forceRebuild fields are shared by all these
 * paths. An Initialize action must come first: until state.initialized is set, date, range and
 * paging loads return without doing anything.
 */
package com.galnezo.reminderlist.features.timeline

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.networking.model.PollingResult
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncNotes
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.calendar.CalendarEventSource
import com.galnezo.reminderlist.features.calendar.DateSelection
import com.galnezo.reminderlist.features.checklist.usecase.UpdateChecklistItemUseCase
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteEvent2
import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.list.BulkAction
import com.galnezo.reminderlist.features.note.list.BulkActionHandler
import com.galnezo.reminderlist.features.note.list.MarkTaskDoneUseCase
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.timeline.repository.ChecklistEntry
import com.galnezo.reminderlist.features.timeline.repository.LegacyTimelineRepository
import com.galnezo.reminderlist.features.timeline.repository.TimelineResponse
import com.galnezo.reminderlist.features.timeline.repository.deleteItem
import com.galnezo.reminderlist.features.timeline.repository.isEmpty
import com.galnezo.reminderlist.features.timeline.repository.updateItem
import com.galnezo.reminderlist.features.timeline.adapter.DiffCalculator
import com.galnezo.reminderlist.features.timeline.adapter.TimelineBuilder
import com.galnezo.reminderlist.util.exhaustive
import com.galnezo.reminderlist.util.withDelay
import app.theme.emptyAsNull
import app.theme.fromResource
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.delay

/**
 * noteRepository is not kept as a property; it only builds the bulk-action handler and the two use
 * cases below.
 */
class TimelineViewModel(
    private val strategy: TimelineStrategy,
    private val timelineBuilder: TimelineBuilder,
    noteRepository: NoteRepository,
    private val repository: LegacyTimelineRepository,
    private val userPreferences: AppPreferences,
    private val timelineDiffCalculator: DiffCalculator,
    private val eventLogger: NoticeListener,
) : BaseViewModel<TimelineState>() {

    // While set, state changes are only stored; the caller publishes afterwards
    private var suppressUpdates: Boolean = false

    // Forces the next publish to rebuild the timeline items
    private var forceRebuild: Boolean = false

    private val bulkActionHandler = BulkActionHandler(noteRepository, repository.draftListDao)
    private val markTaskDoneUseCase = MarkTaskDoneUseCase(noteRepository)
    private val updateChecklistItemUseCase =
        UpdateChecklistItemUseCase(DbChecklistRepository.getInstance(), noteRepository)
    /**
     * Observers only see what is posted here, so the private state can be ahead of it while
     * updates are suppressed or a rebuild is still running.
     */
    private val stateLiveData = MutableLiveData<TimelineState>()
    private var state: TimelineState = TimelineState()

    init {
        // Deleting a tag can touch both notes and reminders, so both edits run under
        // applyNoteOrTagChange and are published once, not twice.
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

        // Card counts are cleared for every note event. Events whose source equals this strategy's
        // own source are skipped, which includes the NoteEdited and NoteCreated events this view
        // model broadcasts itself.
        onResult<NoteEvent2>("note_updated") { result ->
            repository.clearCardCounts()
            if (result.source != strategy.source) {
                handleNoteResult(result)
            }
        }

        onResult<Boolean>("restart_timeline") {
            resetTimeline()
        }

        // The strategy is asked once, at construction, so a strategy that does not reload on
        // reminder changes never gets these subscriptions.
        if (strategy.reloadsOnReminderChanges()) {
            val onReminderChanged: (ReminderModel) -> Unit = {
                dispatch(TimelineAction.ReloadReminders)
            }
            listOf("user reminder created", "reminder updated", "reminder_toggled").forEach { key ->
                onResult(key, onReminderChanged)
            }

            val onReminderRemoved: (String) -> Unit = {
                launch {
                    // Deletions and actioned reminders wait 100 ms before reloading, while
                    // created, updated and toggled reminders reload at once.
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

        // The state object is unchanged here, so applyState would see equal states and skip.
        // Calling publishState forces a rebuild against the emptied boards cache.
        val onListChanged: (Any) -> Unit = {
            repository.clearBoards()
            publishState(state, null)
        }
        listOf("list_created", "list_updated").forEach { key ->
            onResult(key, onListChanged)
        }

        // A deleted list clears every cached part of the timeline through resetTimeline, not just
        // the boards.
        onResult<Any>("list_deleted") {
            repository.clearBoards()
            resetTimeline()
        }

        // Synced notes only trigger a forced reload around the selected date; nothing happens when
        // no date is selected.
        onResult<Int>("notes_synced") {
            val selectedDate = state.selectedDate
            if (selectedDate != null) {
                dispatch(TimelineAction.ReloadDate(selectedDate))
            }
        }

        // Only changed parts trigger work, and a dispatched action takes over publishing from this
        // handler.
        onResult<PollingResult>("polling_result") { result ->
            var needsRefresh = false
            result.lists
                ?.takeIf { it.synced.isNotEmpty() || it.deleted.isNotEmpty() }
                ?.let {
                    repository.clearBoards()
                    needsRefresh = true
                }
            result.notes?.let { notes ->
                if (notes.synced.isNotEmpty() || notes.deleted.isNotEmpty()) {
                    repository.clearCardCounts()
                    needsRefresh = true
                }
                // Example: if lists.synced = [a] and notes has no synced or deleted ids,
                // needsRefresh stays true and the state is republished. If notes.deleted = [x] and
                // synced is empty, RemoveNotes is dispatched and needsRefresh becomes false, even
                // when lists changed too.
                needsRefresh = when {
                    notes.synced.isEmpty() && notes.deleted.isNotEmpty() -> {
                        dispatch(TimelineAction.RemoveNotes(notes.deleted))
                        false
                    }
                    notes.synced.isNotEmpty() -> {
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

        // Each new instance asks the note sync for new notes as it is created.
        NetworkSyncNotes.instance().fetchNewNotes()
    }

    private inline fun <reified T> onResult(key: String, crossinline onValue: (T) -> Unit) {
        // Values of another type than T are dropped, so a key posted with an unexpected payload
        // type is ignored without error.
        addSubscription(ResultBus.defaultBus().subscribe(key) { value -> if (value is T) onValue(value) })
    }

    suspend fun loadBoards(): List<BoardList2> = repository.getDraftLists()

    /**
     * Observation runs through the LiveData, so the owner's lifecycle decides when the callback
     * gets posted states.
     */
    override fun observe(owner: LifecycleOwner, observe: (TimelineState) -> Unit) {
        stateLiveData.observe(owner, Observer(observe))
    }

    /**
     * LoadMoreAction and DismissAction map to the end and the start of the list; which loads
     * forward and which loads back depends on config.dateOrderDesc.
     */
    override fun handleAction(action: UiAction) {
        when (action) {
            is TimelineAction.Initialize -> {
                initializeTimeline(action)
            }
            is TimelineAction.UpdateScrollPosition -> {
                onScrollPositionChanged(action.position)
            }
            is TimelineAction.SelectDate -> {
                selectDate(action.selection)
            }
            is TimelineAction.ReloadDate -> {
                loadDate(action.date, action.date, true, action.scroll)
            }
            is TimelineAction.RefreshAction -> {
                reloadCurrentRange()
            }
            is TimelineAction.RemoveNote -> {
                removeNoteFromState(action.note)
            }
            is TimelineAction.RemoveNotes -> {
                removeNotesFromState(action.ids)
            }
            is TimelineAction.LoadMoreAction -> {
                onScrolledToEnd()
            }
            is TimelineAction.DismissAction -> {
                onScrolledToStart()
            }
            is TimelineAction.UpdateSearchQuery -> {
                searchNotes(action.query.orEmpty())
            }
            is TimelineAction.ToggleTaskStatus -> {
                toggleTaskStatus(action.noteId, action.isUndo)
            }
            is TimelineAction.ToggleChecklistStatus -> {
                toggleChecklistStatus(action.entry, action.extraTitle, action.isUndo)
            }
            is TimelineAction.DeleteChecklistItem -> {
                deleteChecklistItem(action.entry)
            }
            is TimelineAction.UpdateChecklistItemTitle -> {
                updateChecklistItemTitle(action.entry, action.title)
            }
            is TimelineAction.MarkCalendarEventAsDone -> {
                markAsDone(action.entry)
            }
            is TimelineAction.CreateTaskFromEvent -> {
                createTaskFromCalendarEvent(action.entry)
            }
            is TimelineAction.ToggleTimelineView -> {
                // The state is published before the day-view preference is written.
                applyState(state.copy(dayView = action.dayView))
                userPreferences.setTimelineDayMore(action.dayView)
            }
            is TimelineAction.ToggleShowCompletedTasks -> {
                // The new config is written to preferences first, because
                // strategy.applyPreferences reads it back. The state is then stored without
                // publishing, and the RefreshAction reload publishes it.
                val configuration = userPreferences.getTimelineConfig()
                userPreferences.setTimelineConfig(configuration.copy(showCompletedTasks = action.showCompletedTasks))
                state = strategy.applyPreferences(userPreferences, state)
                dispatch(TimelineAction.RefreshAction)
            }
            is TimelineAction.ReloadReminders -> {
                // The reminders cache is cleared even when the strategy hides reminders; only the
                // reload is gated by strategy.showsReminders().
                repository.clearReminders()
                launchIf(strategy.showsReminders()) {
                    val reminders = repository.loadReminders()
                    applyState(state.copy(reminders = reminders))
                }
            }
            is TimelineAction.ReloadCalendarEvents -> {
                repository.clearCalendarSyncs()
                launchIf(strategy.showsCalendarEvents()) {
                    applyState(state.copy(events = repository.loadCalendarEvents()))
                }
            }
            is BulkAction -> {
                processBulkActions(action)
            }
        }
    }

    /**
     * Every applyState call inside change only stores its state. The single comparison of the
     * states before and after then decides whether to rebuild.
     */
    private fun applyNoteOrTagChange(change: () -> Unit) {
        val previousState = state
        suppressUpdates = true
        change()
        val newState = state
        suppressUpdates = false
        publishIfNeeded(previousState, newState)
    }

    private fun handleNoteResult(result: NoteEvent2) {
        when (result) {
            is NoteEvent2.NoteDeleted -> dispatch(TimelineAction.RemoveNote(result.note))
            is NoteEvent2.NoteEdited -> applyNoteUpdate(result.note)
            is NoteEvent2.NoteCreated -> applyNoteUpdate(result.note)
        }.exhaustive
    }

    /**
     * Example: a TASK marked DONE while showCompletedTasks is off is removed from the notes. Its
     * date is then reloaded with force and scrolled to after 120 ms.
     */
    private fun applyNoteUpdate(updatedNote: Note2) {
        // Because && binds tighter than ||, there are three separate cases: a LOG while notes are
        // hidden, a DONE task while completed tasks are hidden, or a note without a date.
        val hiddenFromTimeline =
            !state.config.showNotes && updatedNote.type == NoteType.LOG ||
                !state.config.showCompletedTasks && updatedNote.type == NoteType.TASK &&
                updatedNote.taskStatus == NoteStatus.DONE ||
                updatedNote.timestamp?.date == null

        if (hiddenFromTimeline) {
            state = state.copy(notes = state.notes.removeNote(updatedNote))
            // Removal can leave shouldRebuildTimeline seeing no change, so the flag makes the next
            // publish rebuild. When the note has no date, nothing is published here, and the
            // removal shows on the next publish.
            forceRebuild = true
        }

        val date = updatedNote.timestamp?.date
        if (date != null) {
            dispatch(TimelineAction.ReloadDate(date, ScrollParams(delay = 120, dispatch = true)))
        }
    }

    /**
     * The order of the checks matters. Suppression wins over everything, a pending forced rebuild
     * wins over the equality check, and an uninitialized state is posted without building items.
     */
    private fun applyState(newState: TimelineState, scrollParams: ScrollParams? = null) {
        if (suppressUpdates) {
            state = newState
            return
        }

        // The same state is passed as both previous and new, so only forceRebuild can send it to
        // publishState.
        if (forceRebuild) {
            state = newState
            publishIfNeeded(newState, newState, scrollParams)
            return
        }

        // An equal state posts nothing, but the scroll request is still honoured.
        if (state == newState) {
            dispatchScroll(scrollParams, newState.selectedDate)
            return
        }

        // Uninitialized states, such as right after resetTimeline or before the first load, are
        // posted without running TimelineBuilder.
        if (!newState.initialized) {
            state = newState
            stateLiveData.value = newState
            dispatchScroll(scrollParams, newState.selectedDate)
            return
        }

        publishIfNeeded(state, newState, scrollParams)
    }

    /**
     * When no rebuild is needed, the new state keeps the timeline items and diff it carries and is
     * posted directly. Otherwise state is only replaced once publishState's coroutine finishes.
     */
    private fun publishIfNeeded(
        previousState: TimelineState,
        newState: TimelineState,
        scrollParams: ScrollParams? = null
    ) {
        if (!forceRebuild && !previousState.shouldRebuildTimeline(newState)) {
            state = newState
            stateLiveData.value = newState
            dispatchScroll(scrollParams, state.selectedDate)
        } else {
            publishState(newState, scrollParams)
        }
    }

    // Rebuilds the timeline items off the given state and publishes the result
    private fun publishState(newState: TimelineState, scrollParams: ScrollParams?) {
        // The build runs in a coroutine, so the caller returns before state holds the new items.
        launch {
            val items = timelineBuilder.build(newState, userPreferences)
            // The diff is taken against the items held in state when the build finishes, not
            // against newState.timeline.
            val diffResult = timelineDiffCalculator.calculateDiff(state.timeline, items)
            forceRebuild = false
            // forceRebuild is cleared only after a build, so a pending forced rebuild survives any
            // applyState calls made while suppressUpdates is set.
            state = newState.copy(timeline = items, timelineDiffResult = diffResult)
            stateLiveData.value = state
            dispatchScroll(scrollParams, state.selectedDate)
        }
    }

    private fun dispatchScroll(params: ScrollParams?, date: LocalDate?) {
        // A scroll event is sent only when params are given, scrollToDate is set and a date
        // exists. It is sent after params.delay.
        if (params != null && params.dispatch && date != null) {
            withDelay(params.delay.toLong()) {
                sendEvent(TimelineEvent.ScrollTo(date, params.smoothScroll))
            }
        }
    }

    /**
     * With replace, the loaded window becomes the whole timeline and the config is re-read from
     * preferences. Otherwise notes are merged and the range widens.
     */
    private fun applyTimelineResult(
        result: TimelineResponse,
        scrollTo: LocalDate?,
        replace: Boolean
    ) {
        if (replace) {
            applyState(
                state.copy(
                    initialized = true,
                    notes = result.notes,
                    startDate = result.startDate,
                    endDate = result.endDate,
                    selectedDate = scrollTo,
                    config = strategy.getConfiguration(userPreferences)
                ),
                ScrollParams()
            )
        } else {
            // Example: a state holding 1–14 March merged with a result for 10–24 March gives the
            // range 1–24 March.
            val dates = listOf(state.startDate, state.endDate, result.startDate, result.endDate)
            val currentState = state
            val mergedNotes = currentState.notes.merge(result.notes)
            val rangeStart = dates.minOrNull() ?: state.startDate
            val rangeEnd = dates.maxOrNull() ?: state.endDate
            applyState(
                currentState.copy(
                    notes = mergedNotes,
                    startDate = rangeStart,
                    endDate = rangeEnd,
                    selectedDate = scrollTo
                )
            )
        }
    }

    /**
     * Called after this view model's own database writes.
     */
    private fun flushResults() {
        ResultBus.clearPending()
    }

    /**
     * The day view and preferences are applied and posted first, while the state may still be
     * uninitialized, so the screen gets its configuration before any data loads.
     */
    private fun initializeTimeline(action: TimelineAction.Initialize) {
        state = state.copy(dayView = action.dayView)
        applyState(strategy.applyPreferences(userPreferences, state))

        // A second Initialize after a successful load reuses the loaded data. After resetTimeline,
        // initialized is false again, so this path loads anew.
        if (state.initialized) {
            return
        }

        launch {
            // Each load below runs one after another; the calendar, reminder and draft loads are
            // skipped when the strategy hides them, and empty values are used in their place.
            val result = repository.loadItems(strategy.buildInitialState(action))
            val reminders = if (strategy.showsReminders()) {
                repository.loadReminders()
            } else {
                TimelineReminders()
            }
            val drafts = if (strategy.showsDrafts()) {
                repository.loadBoardLists()
            } else {
                TimelineDrafts()
            }
            val calendarEvents = if (strategy.showsCalendarEvents()) {
                repository.loadCalendarEvents()
            } else {
                emptyList()
            }

            val repeatingTasks = repository.loadRepeatingTasks()
            val cardCounts = repository.loadCardCounts()

            // Stored without publishing, so the single applyTimelineResult below publishes
            // reminders, drafts, calendar events, repeating tasks and notes together.
            state = state.copy(
                reminders = reminders,
                events = calendarEvents,
                drafts = drafts,
                repeatingTasks = repeatingTasks,
                cardCounts = cardCounts
            )

            // Today becomes the selected date, and the replace branch sets initialized to true.
            applyTimelineResult(result, LocalDate.now(), true)
        }
    }

    private fun onScrollPositionChanged(position: Int) {
        val item = state.timeline.getOrNull(position)
        // Only date header rows move selectedDate. getOrNull ignores positions outside the current
        // items.
        if (item is TimelineEntry3.Date) {
            // Going through applyState means reaching a header that is already selected only
            // triggers an equality check with no scroll.
            applyState(state.copy(selectedDate = item.date))
        }
    }

    /**
     * The window loaded is seven days either side of date. force skips the shortcut taken when the
     * date is already present.
     */
    private fun loadDate(
        date: LocalDate,
        scrollTo: LocalDate,
        force: Boolean,
        scrollParams: ScrollParams?
    ) {
        if (!state.initialized) {
            return
        }

        launch {
            // Without force, a fixed-range strategy or a date that already has a header only moves
            // the selection and scrolls.
            if (!force && (strategy.hasFixedRange() || state.timeline.indexForDate(date) != -1)) {
                applyState(state.copy(selectedDate = scrollTo))
                dispatchScroll(scrollParams, scrollTo)
                return@launch
            }

            val result = repository.loadItems(strategy.rangeQuery(date.minusDays(7L), date.plusDays(7L)))
            val loadedRange = state.startDate..state.endDate
            // Example: with 1–14 March loaded, date 18 March loads 11–25 March, whose start is
            // inside, so it merges into 1–25 March. Date 30 March loads 23 March–6 April, which
            // does not touch the range, so it replaces the timeline.
            val overlapsLoadedRange = result.startDate in loadedRange || result.endDate in loadedRange

            // A result that fully encloses the loaded range has neither end inside it, so it also
            // replaces the timeline.
            applyTimelineResult(result, scrollTo, !overlapsLoadedRange)
            dispatchScroll(scrollParams, scrollTo)
        }
    }

    /**
     * forward says which side of the timeline is growing. It picks the query used when the window
     * is empty and the flag set when nothing more exists.
     */
    private fun loadMoreItems(
        rangeStart: LocalDate,
        rangeEnd: LocalDate,
        forward: Boolean,
    ) {
        launch {
            val initialResult = repository.loadItems(strategy.rangeQuery(rangeStart, rangeEnd))

            // When empty dates are shown, an empty window is still merged, so the range grows by
            // the requested days.
            if (!initialResult.isEmpty() || state.config.showEmptyDates) {
                applyTimelineResult(initialResult, state.selectedDate, false)
                return@launch
            }

            // An empty window is followed by strategy.buildDateRangeQuery from the same bounds and
            // direction, so the next load can reach past the gap.
            val nextResult = repository.loadItems(
                strategy.buildDateRangeQuery(rangeStart, rangeEnd, forward)
            )

            // Only an empty second result marks that side as finished. Further loads in that
            // direction then stop in loadNextItems or loadPreviousItems.
            if (nextResult.isEmpty()) {
                if (forward) {
                    applyState(state.copy(futureEndReached = true))
                } else {
                    applyState(state.copy(pastEndReached = true))
                }
            }

            // Even an empty second result is merged, so the range can still be widened by its
            // dates.
            applyTimelineResult(nextResult, state.selectedDate, false)
        }
    }

    private fun loadNextItems() {
        if (state.futureEndReached) {
            return
        }

        // Example: with endDate 14 March the request covers 14–28 March. The boundary day is
        // requested again, and merge receives it a second time.
        loadMoreItems(
            rangeStart = state.endDate,
            rangeEnd = state.endDate.plusDays(14L),
            forward = true,
        )
    }

    private fun loadPreviousItems() {
        if (state.pastEndReached) {
            return
        }

        // Example: with startDate 1 March the request covers 15 February to 1 March.
        loadMoreItems(
            rangeStart = state.startDate.minusDays(14L),
            rangeEnd = state.startDate,
            forward = false,
        )
    }

    /**
     * In descending date order the bottom of the list holds the oldest dates, so reaching the end
     * loads the past.
     */
    private fun onScrolledToEnd() {
        if (state.initialized && !strategy.hasFixedRange()) {
            if (state.config.dateOrderDesc) {
                loadPreviousItems()
            } else {
                loadNextItems()
            }
        }
    }

    /**
     * The mirror of onScrolledToEnd: in descending order the top of the list holds the newest
     * dates.
     */
    private fun onScrolledToStart() {
        if (state.initialized && !strategy.hasFixedRange()) {
            if (state.config.dateOrderDesc) {
                loadNextItems()
            } else {
                loadPreviousItems()
            }
        }
    }

    /**
     * The current range is queried again and replaces the notes, keeping startDate, endDate and
     * the selection.
     */
    private fun reloadCurrentRange() {
        if (!state.initialized) {
            return
        }

        launch {
            val query = strategy.rangeQuery(state.startDate, state.endDate)
            val result = repository.loadItems(query)
            applyTimelineResult(result, state.selectedDate, true)
        }
    }

    private fun processBulkActions(action: BulkAction) {
        launch {
            val updatedNotes = bulkActionHandler.processAction(action)
            // Only the notes returned by the handler are replaced; the rest stay as they are.
            applyState(state.copy(notes = state.notes.replaceNotes(updatedNotes)))
            flushResults()
        }
    }

    /**
     * A selection coming from a timeline item only updates selectedDate, with no load and no
     * scroll. Other sources go through loadDate without force.
     */
    private fun selectDate(selection: DateSelection) {
        if (selection.source == CalendarEventSource.TIMELINE_ITEM) {
            applyState(state.copy(selectedDate = selection.date))
            return
        }

        val date = selection.date
        // A scroll event is requested only for dates other than today.
        loadDate(date, date, false, ScrollParams(dispatch = date != LocalDate.now()))

        if (date == LocalDate.now()) {
            eventLogger.onNoticeShown(Events.todayIconTappedEvent)
        } else {
            eventLogger.onNoticeShown(Events.selectDate(date, selection.source.analyticsName))
        }
    }

    private fun removeNoteFromState(note: Note2) {
        applyState(state.copy(notes = state.notes.removeNote(note)))
    }

    private fun removeNotesFromState(noteIds: Collection<String>) {
        applyState(state.copy(notes = state.notes.removeNotes(noteIds)))
    }

    private fun removeTagFromNotes(tag: MiniTag) {
        applyState(state.copy(notes = state.notes.removeTag(tag.id)))
    }

    private fun removeTagFromReminders(tag: MiniTag) {
        // Reminder tags are matched by id and collected back into a Set, so a tag whose id is not
        // present leaves the reminder's tags unchanged apart from becoming a Set.
        applyState(state.copy(reminders = state.reminders.updateReminders { reminder -> reminder.copy(tags = reminder.tags.filterNot { it.id == tag.id }.toSet()) }))
    }

    private fun updateTagInNotes(tag: MiniTag) {
        applyState(state.copy(notes = state.notes.updateTag(tag)))
    }

    private fun updateTagInReminders(tag: MiniTag) {
        applyState(state.copy(reminders = state.reminders.updateReminders { reminder -> reminder.copy(tags = reminder.tags.map { if (it.id == tag.id) tag else it }.toSet()) }))
    }

    /**
     * Every repository cache is cleared before the state is emptied, so the next Initialize reads
     * fresh data.
     */
    private fun resetTimeline() {
        repository.clearRepeatingTasks()
        repository.clearCardCounts()
        repository.clearReminders()
        repository.clearBoards()
        repository.clearCalendarSyncs()

        // Drafts, repeating tasks, card counts and the date range are left in state. Setting
        // initialized to false makes applyState post this state without a rebuild.
        applyState(
            state.copy(
                initialized = false,
                notes = TimelineNotes(),
                reminders = TimelineReminders(),
                events = emptyList(),
                timeline = emptyList(),
                timelineDiffResult = null,
                futureEndReached = false,
                pastEndReached = false
            )
        )
    }

    private fun searchNotes(searchQuery: String) {
        // The query text is stored and published before the search runs, even when the strategy
        // builds no query for it.
        applyState(state.copy(queryParams = state.queryParams.copy(query = searchQuery)))

        launch {
            // A null query from the strategy leaves the timeline as it is.
            val query = strategy.buildSearchQuery(searchQuery) ?: return@launch
            val result = repository.loadItems(query)
            // The search result replaces the timeline and selects its endDate.
            applyTimelineResult(result, result.endDate, true)
        }
    }

    /**
     * restoredContent comes from the action's extraTitle. keepVisible is true for undo, so an undo
     * does not raise another snackbar.
     */
    private fun toggleChecklistStatus(
        item: TimelineEntry3.ChecklistItemEntry,
        restoredContent: String?,
        keepVisible: Boolean
    ) {
        val checklist = state.findChecklist(item.listId, item.parentType) ?: return
        val currentItem = checklist.items.firstOrNull { it.id == item.itemId } ?: return

        launch {
            // Completing an item stamps the current time; reopening it clears the stamp.
            val completedAt = if (!currentItem.completed) ZonedDateTime.now() else null
            // A restoredContent that survives emptyAsNull replaces the title; otherwise the
            // current title stays.
            val newTitle = restoredContent?.emptyAsNull() ?: currentItem.title

            val updatedItem = updateChecklistItemUseCase.updateChecklistItem(
                currentItem.copy(
                    title = newTitle,
                    completed = !currentItem.completed,
                    completedAt = completedAt
                ),
                item.parentId
            ) ?: return@launch

            // When the use case returns null, the coroutine has already ended, and the checklist
            // in state is left as it was.
            updateChecklistAndParent(item.parentId, item.parentType, checklist.updateItem(updatedItem))

            // The snackbar with undo is shown only when completed checklists are hidden, since
            // then the toggled item may disappear.
            if (!state.config.showCompletedChecklists && !keepVisible) {
                val messageRes = if (updatedItem.completed) {
                    R.string.mark_as_done_message
                } else {
                    R.string.mark_as_undone_message
                }
                // The undo entry carries the new completed value, and isUndo set to true keeps the
                // undo from showing its own snackbar.
                val undoAction = TimelineAction.ToggleChecklistStatus(
                    entry = item.copy(completed = updatedItem.completed),
                    isUndo = true
                )
                sendEvent(TimelineEvent.ShowSnackbar(fromResource(messageRes), undoAction))
            }
        }
    }

    /**
     * Only notes already in state and of type TASK are toggled; other ids and types are ignored.
     */
    private fun toggleTaskStatus(noteId: String, keepVisible: Boolean) {
        val note = state.notes.notes.firstOrNull { it.id == noteId } ?: return

        if (note.type != NoteType.TASK) {
            return
        }

        launch {
            // The new status comes from the use case. A null result leaves state and snackbars
            // untouched.
            val updatedNote = markTaskDoneUseCase.updateItemStatus(note, NoteScreen.TIMELINE)
            if (updatedNote != null) {
                val updatedNotes = state.notes.update(updatedNote)
                applyState(state.copy(notes = updatedNotes))

                if (!state.config.showCompletedTasks && !keepVisible) {
                    val messageRes = if (updatedNote.taskStatus == NoteStatus.DONE) {
                        R.string.mark_as_done_message
                    } else {
                        R.string.mark_as_undone_message
                    }
                    val undoAction = TimelineAction.ToggleTaskStatus(noteId, true)
                    sendEvent(TimelineEvent.ShowSnackbar(fromResource(messageRes), undoAction))
                }
            }
        }
    }

    /**
     * Blank titles and titles equal to the current one are dropped before any database call.
     */
    private fun updateChecklistItemTitle(item: TimelineEntry3.ChecklistItemEntry, title: String) {
        if (title.isBlank()) {
            return
        }

        val checklist = state.findChecklist(item.listId, item.parentType) ?: return
        val currentItem = checklist.items.firstOrNull { it.id == item.itemId } ?: return

        if (currentItem.title == title) {
            return
        }

        launch {
            val updatedItem = updateChecklistItemUseCase.updateChecklistItem(
                currentItem.copy(title = title),
                item.parentId
            )

            if (updatedItem != null) {
                updateChecklistAndParent(item.parentId, item.parentType, checklist.updateItem(updatedItem))
            }
        }
    }

    private fun deleteChecklistItem(item: TimelineEntry3.ChecklistItemEntry) {
        val checklist = state.findChecklist(item.listId, item.parentType) ?: return
        val currentItem = checklist.items.firstOrNull { it.id == item.itemId } ?: return

        launch {
            // The result of the delete is not read; the item is removed from state either way.
            updateChecklistItemUseCase.deleteChecklistItem(currentItem, item.parentId)
            updateChecklistAndParent(item.parentId, item.parentType, checklist.deleteItem(currentItem))
        }
    }

    /**
     * Only NOTE parents update state here: the note is reloaded, broadcast as edited and replaced,
     * and the checklist is stored under its id. Other parent types only flush pending results.
     */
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
                    // The event carries this strategy's source, so this view model's own
                    // note_updated handler ignores it.
                    NoteEvent2.NoteEdited(strategy.source, note).notifyNoteUpdated()
                }

                // A note that failed to load contributes nothing to replaceNotes, yet the
                // checklist entry is still replaced.
                applyState(
                    state.copy(
                        notes = TimelineNotes(
                            notes.notes.replaceNotes(listOfNotNull(note)),
                            notes.checklists + (checklist.id to checklist)
                        )
                    )
                )
                flushResults()
            }
            else -> flushResults()
        }
    }

    /**
     * Both calendar actions share one path; only the status of the created task differs, DONE here
     * and PENDING for plain task creation.
     */
    private fun markAsDone(item: TimelineEntry3.EventInstanceEntry) {
        createTaskFromCalendarEvent(item, NoteStatus.DONE)
    }

    private fun createTaskFromCalendarEvent(item: TimelineEntry3.EventInstanceEntry) {
        createTaskFromCalendarEvent(item, NoteStatus.PENDING)
    }

    private fun createTaskFromCalendarEvent(
        item: TimelineEntry3.EventInstanceEntry,
        status: NoteStatus
    ) {
        // Only events present in state can be converted; unknown ids are ignored.
        val event = state.events.firstOrNull { it.id == item.itemId } ?: return

        launch {
            // A null note from the repository stops the flow before any state change or broadcast.
            val note = repository.createTaskFromEvent(event, status) ?: return@launch

            // Calendar events are loaded again after the task is created, instead of being edited
            // in state.
            val calendarEvents = repository.loadCalendarEvents()

            applyState(
                state.copy(
                    notes = state.notes.merge(TimelineNotes(listOf(note))),
                    events = calendarEvents
                )
            )

            // The created note is broadcast after the local state is updated. Its source is this
            // strategy's own, so this view model's note_updated handler skips it.
            NoteEvent2.NoteCreated(strategy.source, note).notifyNoteUpdated()

            flushResults()
        }
    }
}
