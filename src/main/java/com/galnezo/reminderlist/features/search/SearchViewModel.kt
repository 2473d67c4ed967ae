/*
 * Runs the search screen: it turns a text query or a tag id into a SearchState that holds raw
 * result lists and display-ready sections with header rows. UI actions arrive through
 * handleAction, which sends them to the query, tag, status-toggle, reminder or bulk paths. The
 * query and tag loads run on IO and replace the whole state through updateState. Query and tag
 * searches share one state object, and its mode decides which search reloadSearch reruns after
 * bulk edits. A ResultBus subscription patches tag colors into lists that are already loaded.
 */
package com.galnezo.reminderlist.features.search

import android.os.Parcelable
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import org.threeten.bp.LocalDate
import com.galnezo.reminderlist.bookmark.mapping.updateTag as updateBookmarkTags
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.BookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbBookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.ReminderRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.TagRepository
import com.galnezo.reminderlist.data.livedata.ActivityLiveData
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.board.ListSortOrder
import com.galnezo.reminderlist.features.board.sortNotes
import com.galnezo.reminderlist.features.note.NoteEvent2
import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.list.isCompleted
import com.galnezo.reminderlist.features.note.isOverdue
import com.galnezo.reminderlist.features.note.replaceById
import com.galnezo.reminderlist.features.note.updateTag
import com.galnezo.reminderlist.features.note.list.BulkAction
import com.galnezo.reminderlist.features.note.list.BulkActionHandler
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.features.note.list.ListHeaderItem
import com.galnezo.reminderlist.features.note.list.MarkTaskDoneUseCase
import com.galnezo.reminderlist.features.note.list.NoteGrouper
import com.galnezo.reminderlist.features.note.list.ScheduleMode
import com.galnezo.reminderlist.features.note.list.toListTask
import com.galnezo.reminderlist.features.note.list.toListTasks
import com.galnezo.reminderlist.features.note.list.updateListTask
import com.galnezo.reminderlist.features.note.list.updateTags
import com.galnezo.reminderlist.features.reminders.AlarmReminderHandler
import com.galnezo.reminderlist.features.reminders.ReminderToggleUseCase
import com.galnezo.reminderlist.features.reminders.updateTag as updateReminderTags
import com.galnezo.reminderlist.features.reminders.list.addOrUpdateReminder as updateReminderInList
import com.galnezo.reminderlist.features.task.repeating.updateTag as withTagForAll
import com.galnezo.reminderlist.util.getLocale
import com.galnezo.reminderlist.util.runIo
import app.theme.fromCharSequence
import app.theme.fromResource

class SearchViewModel : StateViewModel<SearchState>(SearchState()) {

    private val noteRepository: NoteRepository = DbNoteRepository.getInstance()
    private val tagRepository: TagRepository = DbTagRepository.getInstance()
    private val boardRepository: BoardRepository = DbBoardRepository.getInstance()
    private val reminderRepository: ReminderRepository = DbReminderRepository.getInstance()
    private val repeatingTaskRepository: RepeatingTaskRepository = DbRepeatingTaskRepository.getInstance()
    private val bookmarkRepository: BookmarkRepository = DbBookmarkRepository.getInstance()
    /**
     * Built from the same repository instances as the rest of this view model, so bulk edits go to
     * the same stores that the searches read.
     */
    private val bulkActionHandler = BulkActionHandler(
        noteRepository = noteRepository,
        boardRepository = boardRepository
    )

    private val boardListsLiveData = ActivityLiveData<List<BoardList2>>()

    /**
     * The repository load is passed to getOrLoad as the loader for the board lists held in
     * boardListsLiveData.
     */
    suspend fun loadBoardLists(): List<BoardList2> = boardListsLiveData.getOrLoad {
        boardRepository.loadAllLists()
    }

    var savedState: Map<Int, Parcelable>? = null

    private val locale = ReflogApp.requireInstance().getLocale()
    /**
     * Despite its name, this use case is only used by toggleTaskStatus to flip a task between
     * pending and done and persist the result.
     */
    private val taskFilter = MarkTaskDoneUseCase(noteRepository)
    /**
     * Turns completed tasks and note results into month groups whose titles become section headers
     * in groupByMonth.
     */
    private val monthGrouper = NoteGrouper(ReflogApp.requireInstance())

    // Lazy manager for reminder operations
    private val reminderManagerLazy = lazy {
        ReminderToggleUseCase(
            reminderRepository,
            AlarmReminderHandler(ReflogApp.requireInstance()),
            ReflogApp.requireInstance().dependencies
        )
    }
    private val reminderManager by reminderManagerLazy

    init {
        // Refresh tag colors in every loaded result list when a tag color changes
        val resultBus = ResultBus.defaultBus()
        addSubscription(
            resultBus.subscribe("demo_tag_color_changed") { tag ->
                val miniTag = (tag as Tag).mini()
                // A color change that arrives before the first search or tag load is ignored,
                // since there is nothing loaded to patch yet.
                if (!state.initialized) return@subscribe
                launch {
                    // The copy is built on the main thread from the state read at that moment.
                    // The whole state is then replaced in one updateState call.
                    val newState = run {
                        // Every result list and both section lists get the mini tag, so a tag
                        // shown on a task, note, repeating task, reminder or bookmark changes
                        // color without a new search.
                        state.copy(
                            tasks = state.tasks.updateTag(miniTag),
                            notes = state.notes.updateTag(miniTag),
                            repeatingTasks = state.repeatingTasks.withTagForAll(miniTag),
                            reminders = state.reminders.updateReminderTags(miniTag),
                            bookmarks = state.bookmarks.updateBookmarkTags(miniTag),
                            tasksSection = state.tasksSection.updateTags(miniTag),
                            notesSection = state.notesSection.updateTags(miniTag)
                        )
                    }
                    updateState(newState)
                }
            }
        )
    }

    /**
     * Splits task results into buckets and emits each non-empty bucket as a header row followed by
     * its list items, in this order: overdue, upcoming, no date, today, completed.
     */
    private fun buildSections(
        notes: List<Note2>,
        boardLists: Map<String, BoardListName>
    ): List<Labeled> {
        val sections = mutableListOf<Labeled>()
        val done = mutableListOf<Note2>()
        val overdue = mutableListOf<Note2>()
        val today = mutableListOf<Note2>()
        val upcoming = mutableListOf<Note2>()
        val noDate = mutableListOf<Note2>()
        val today0 = LocalDate.now()

        // The first matching branch wins. Completion is checked first, so a finished task that is
        // past due goes to done and not overdue. For example, a pending task due yesterday lands
        // in overdue, one due today in today, one due next week in upcoming, and one with no
        // timestamp in noDate.
        notes.forEach { n ->
            when {
                n.isCompleted -> done.add(n)
                n.isOverdue(today0) -> overdue.add(n)
                n.timestamp?.date == today0 -> today.add(n)
                n.timestamp == null -> noDate.add(n)
                else -> upcoming.add(n)
            }
        }
        if (overdue.isNotEmpty()) {
            sections.add(ListHeaderItem("overdue", fromResource(R.string.generic_overdue)))
            sections.addAll(
                overdue.sortNotes(ListSortOrder.DUE_DATE_ASC, locale).toListTasks(boardLists)
            )
        }
        if (upcoming.isNotEmpty()) {
            sections.add(ListHeaderItem("upcoming", fromResource(R.string.generic_upcoming)))
            sections.addAll(
                upcoming.sortNotes(ListSortOrder.DUE_DATE_ASC, locale).toListTasks(boardLists)
            )
        }
        if (noDate.isNotEmpty()) {
            // The header id here is a literal with a space and capitals, unlike the other section
            // ids. It is used as given.
            sections.add(ListHeaderItem("No date", fromResource(R.string.generic_no_date)))
            // Tasks without a date cannot be ordered by due date, so this bucket is sorted by
            // priority instead.
            sections.addAll(
                noDate.sortNotes(ListSortOrder.PRIORITY_DESC, locale).toListTasks(boardLists)
            )
        }
        if (today.isNotEmpty()) {
            sections.add(ListHeaderItem("today", fromResource(R.string.generic_today)))
            sections.addAll(
                today.sortNotes(ListSortOrder.DUE_DATE_ASC, locale).toListTasks(boardLists)
            )
        }
        if (done.isNotEmpty()) {
            sections.add(ListHeaderItem("completed", fromResource(R.string.generic_completed)))
            // Completed tasks get no flat list. They are split into month groups, each with its
            // own header after the completed header.
            sections.addAll(groupByMonth(done, boardLists))
        }

        return sections
    }

    private fun groupByMonth(
        notes: List<Note2>,
        boardLists: Map<String, BoardListName>
    ): List<Labeled> {
        val groups = monthGrouper.groupNotes(notes, ScheduleMode.MONTH)
        // Each group title serves as both the header id and its displayed text, so two groups with
        // the same title would produce headers with the same id.
        return buildList {
            for (group in groups) {
                add(
                    ListHeaderItem(
                        id = group.groupTitle,
                        title = fromCharSequence(group.groupTitle)
                    )
                )
                addAll(group.items.toListTasks(boardLists))
            }
        }
    }

    // region Search Execution

    private fun runQuery(query: String) {
        // A blank or whitespace-only query does no database work and resets the screen to the
        // initial state.
        if (query.isBlank()) {
            updateState(SearchState.createInitialState())
            return
        }
        launch {
            val newState = runIo {
                val boardListNames = boardRepository.loadListNames()
                val tasks = noteRepository.searchTasks(query)
                val notes = noteRepository.searchNotes(query)
                // Fields not listed here, such as reminders, mode and initialized, are carried
                // over unchanged from the current state.
                state.copy(
                    query = query,
                    boardListNames = boardListNames,
                    tasks = tasks,
                    notes = notes,
                    repeatingTasks = repeatingTaskRepository.search(query),
                    bookmarks = bookmarkRepository.search(query),
                    tasksSection = buildSections(tasks, boardListNames),
                    notesSection = groupByMonth(notes, boardListNames)
                )
            }
            updateState(newState)
        }
    }

    /**
     * Loads tasks and notes carrying the given tag and switches the state to TAG mode. Repeating
     * tasks, bookmarks and the text query keep whatever values they already had.
     */
    private fun runTextSearch(tagId: String) {
        launch {
            val newState = runIo {
                val boardListNames = boardRepository.loadListNames()
                val tasks = noteRepository.loadTasksWithTag(tagId)
                val notes = noteRepository.loadNotesWithTag(tagId)
                // Setting initialized here lets the tag-color subscription patch tag results even
                // when no text search has run.
                state.copy(
                    initialized = true, mode = SearchMode.TAG, queryTagId = tagId,
                    boardListNames = boardListNames,
                    tasks = tasks,
                    notes = notes,
                    tasksSection = buildSections(tasks, boardListNames),
                    notesSection = groupByMonth(notes, boardListNames)
                )
            }
            updateState(newState)
        }
    }

    private fun notifyWidgets(notes: List<Note2>) {
        ResultBus.updateTimeline()
    }

    private fun processBulkActions(action: BulkAction) {
        launch {
            // A bulk action that changes nothing skips both the timeline update and the reload.
            val modified = bulkActionHandler.processAction(action)
            if (modified.isNotEmpty()) {
                notifyWidgets(modified)
                reloadSearch()
            }
        }
    }

    private fun reloadSearch() {
        // Any mode other than QUERY is treated as tag mode and reruns the tag search with the
        // stored tag id.
        if (state.mode == SearchMode.QUERY) {
            runQuery(state.query)
        } else {
            runTextSearch(state.queryTagId)
        }
    }

    private fun toggleTaskStatus(noteId: String, undo: Boolean) {
        // Only tasks already in the current results can be toggled. An unknown id does nothing.
        val target = state.tasks.firstOrNull { it.id == noteId } ?: return
        launch {
            val updated = taskFilter.updateItemStatus(
                item = target,
                screen = NoteScreen.UNPLANNED_TASKS
            )
            // A null result from the use case leaves the state untouched and sends no snackbar or
            // note event.
            updated?.let { item ->
                updateState(
                    state.copy(
                        tasks = state.tasks.replaceById(item),
                        tasksSection = state.tasksSection.updateListTask(item.toListTask(state.boardListNames))
                    )
                )
                // The check uses the status before the toggle. Only marking a pending task done
                // offers undo, and the undo action carries isUndo = true, so undoing does not
                // raise a second snackbar.
                if (target.taskStatus == NoteStatus.PENDING && !undo) {
                    sendEvent(
                        SearchEffect.ShowSnackbar(
                            message = fromResource(R.string.mark_as_done_message),
                            undoAction = SearchAction.ToggleTaskStatus(noteId, true)
                        )
                    )
                }
                // Other screens learn about the change through this event, with SEARCH as the
                // source screen.
                NoteEvent2.NoteEdited(NoteScreen.SEARCH, item).notifyNoteUpdated()
            }
        }
    }

    // endregion

    private fun searchIfChanged(query: String) {
        // Repeated UpdateQuery actions with identical text, such as those sent when the view is
        // recreated, do not start a second search.
        if (state.query == query) return
        runQuery(query)
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is SearchAction.UpdateQuery -> searchIfChanged(action.query)
            is SearchAction.ClearSearch -> {
                // The first ClearSearch only marks the screen initialized in QUERY mode. Later
                // ones rerun the stored query directly, bypassing the unchanged-query check.
                if (!state.initialized) {
                    updateState(state.copy(initialized = true, mode = SearchMode.QUERY))
                } else {
                    runQuery(state.query)
                }
            }

            is SearchAction.InitializeTagSearch -> runTextSearch(action.tagId)
            is SearchAction.ToggleReminder -> launch {
                // The toggled reminder returned by the use case is merged back into the reminders
                // list. The other result lists are left as they are.
                val updated = reminderManager.toggleReminder(action.reminder)
                updateState(state.copy(reminders = state.reminders.updateReminderInList(updated)))
            }

            is SearchAction.ToggleTaskStatus -> toggleTaskStatus(action.noteId, action.isUndo)
            is BulkAction -> processBulkActions(action)
        }
    }
}
