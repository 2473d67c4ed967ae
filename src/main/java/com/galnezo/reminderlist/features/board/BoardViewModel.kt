/*
 * Drives a board screen of lists and their items: handleAction turns each UI action into
 * repository writes and then calls reloadState, which rebuilds the lists, the current list's
 * sorted items, its repeating-task count and, in show-all mode, per-list progress into one
 * BoardState. Writes to lists are followed by a background push through pushListsInBackground, and
 * changed items ask ResultBus to refresh the timeline. showAllMode must be updated before
 * reloadState is called, because the reload reads it to decide whether to load progress. The file
 * ends with small id-matching predicates, a creation-time comparator and the push extension.
 */
package com.galnezo.reminderlist.features.board

import androidx.lifecycle.viewModelScope
import app.theme.fromCharSequence
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncBoard
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncRepeatingTasks
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.list.BulkAction
import com.galnezo.reminderlist.features.note.list.BulkActionHandler
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.runIo
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.threeten.bp.ZonedDateTime

class BoardViewModel(
    private val boardRepository: BoardRepository,
    private val noteRepository: NoteRepository,
    private val repeatingRepository: RepeatingTaskRepository,
    private val syncBoard: NetworkSyncBoard,
    private val tracker: AnalyticsTracker,
) : StateViewModel<BoardState>(BoardState()) {

    /**
     * Moves items between lists or out of any list, both one at a time (move, removeList) and in
     * bulk (moveNotes, moveRepeatingTasks).
     */
    private val draftLoader = ChangeBoardListUsecase(noteRepository, boardRepository)
    private val deleteUseCase = DeleteBoardListUseCase(boardRepository, noteRepository, repeatingRepository)
    private val bulkActionHandler = BulkActionHandler(noteRepository, boardRepository)

    public override fun handleAction(action: UiAction) {
        when (action) {
            is ListAction.Initialize -> initialize(action.listId)
            is ListAction.CreateList -> createList(action.name, action.color)
            is ListAction.SelectList -> {
                // The selection is stored through the tracker, so Reset and initialize can later
                // reopen this list.
                track(Events.boardListSelected(action.source))
                tracker.setBoard(action.list)
                updateState(state.copy(showAllMode = false))
                reloadState(action.list.id)
            }
            is ListAction.SetShowAll -> {
                // Only user-driven switches are tracked; programmatic ones set the mode silently.
                if (action.userAction) track(Events.boardAllListsSelected())
                updateState(state.copy(showAllMode = true))
                reloadState(null)
            }
            is ListAction.Reset -> {
                updateState(state.copy(showAllMode = false))
                reloadState(tracker.getStringValue(LATEST_BOARD_LIST))
            }
            is ListAction.DeleteList -> deleteList(action.id, action.deleteItems)
            is ListAction.UpdateList -> state.lists[action.id]?.let {
                saveList(it.copy(title = action.name, color = action.color)) { list -> BoardEvent.ListUpdated(list) }
            }
            is ListAction.ArchiveList -> saveList(action.list.copy(archived = true)) { null }
            is ListAction.UnarchiveList -> saveList(action.list.copy(archived = false)) { null }
            is ListAction.UpdateSortMode -> state.lists[action.id]?.let {
                track(Events.boardListSorted(action.mode.name))
                saveList(it.copy(sortMode = action.mode)) { null }
            }
            is ListAction.UpdateListOrder -> updateListOrder(action.lists)
            is ListAction.UpdateDraftOrder -> updateDraftOrder(action.drafts)
            is ListAction.MoveDraft -> moveDraft(action.draft, action.list, action.source)
            is ListAction.MoveAll -> moveAllDrafts(action.fromList, action.toList, action.completed)
            is ListAction.UpdatePriority -> {
                // A missing draft or priority returns from handleAction without writing; a missing
                // source is tracked as "board".
                val draft = action.draft ?: return
                val priority = action.priority ?: return
                updateDraft(draft.copy(priority = priority), action.source ?: "board")
            }
            is ListAction.UpdateDraftStatus -> launch {
                // The status change is written before tracking; undo actions skip tracking so an
                // undo is not counted as a second action.
                val updated = noteRepository.updateTaskStatus(action.draft, action.status)
                if (!action.isUndo) track(Events.boardListDraftAction(action.status.name, action.source))
                notifyDraftsChanged(listOf(updated))
                reloadState(state.currentListId)
            }
            is ListAction.UpdateTime -> updateDraft(
                action.draft.copy(timestamp = Timestamp.of(action.date, action.time)), action.source
            )
            is ListAction.Refresh -> reloadState(state.currentListId)
            is ListAction.Dismiss -> sendEvent(BoardEvent.Closed)
            // The items selected in the shown list (its multi-select).
            is BulkAction -> launch {
                notifyDraftsChanged(bulkActionHandler.processAction(action))
                reloadState(state.currentListId)
            }
        }
    }

    /**
     * A given list id opens that list; without one the board opens on all lists when the board
     * setting says so, else on the list chosen last.
     */
    private fun initialize(listId: String?) {
        // Re-entering without an id keeps the current mode and list and only refreshes them.
        if (listId == null && state.initialized) {
            reloadState(state.currentListId)
            return
        }
        val showAll = listId == null && SettingsPreferences.settings.isBoardConfigAllPageDefault()
        updateState(state.copy(showAllMode = showAll))
        sendEvent(BoardEvent.Opened)
        // Example: listId null and the all-page setting off gives showAll false, so the last list
        // stored in the tracker is opened; that list or a given id may no longer exist, which
        // reloadState handles.
        reloadState(if (showAll) null else listId ?: tracker.getStringValue(LATEST_BOARD_LIST))
    }

    /**
     * Loads the lists, and the items of [listId] when it names a list that exists; in show-all
     * mode the progress of every list is loaded too.
     */
    private fun reloadState(listId: String?) {
        launch {
            val lists = boardRepository.loadAllLists().associateBy { it.id }
            // An id naming no loaded list leaves current null, so drafts are empty, repeating is 0
            // and currentListId becomes null.
            val current = listId?.let { lists[it] }
            val drafts = current?.let {
                boardRepository.loadDrafts(it.id).sortWithOrder(it.sortMode, Locale.getDefault())
            } ?: emptyList()
            val repeating = current?.let { boardRepository.countRepeatingTasksForList(it.id) } ?: 0
            // Outside show-all mode progress is set to null rather than kept, so stale progress is
            // never shown for a single list.
            val progress =
                if (state.showAllMode) boardRepository.loadListProgress(lists.keys.toList()) else null
            updateState(
                state.copy(
                    initialized = true,
                    lists = lists,
                    drafts = drafts,
                    repeatingTasks = repeating,
                    currentListId = current?.id,
                    listProgress = progress,
                )
            )
        }
    }

    private fun createList(name: String, color: String?) {
        launch {
            // The new list's order comes from ChangeBoardUseCase before creation, so it takes its
            // place among the existing lists.
            val order = ChangeBoardUseCase(boardRepository).newOrder()
            val list = boardRepository.createOrUpdateList(BoardListFactory.createList(name, color, order))
            track(Events.boardListCreate())
            tracker.setBoard(list)
            pushLists()
            sendEvent(BoardEvent.ListCreated(list))
            // Leaving show-all mode before the reload makes the new list the shown one, without
            // progress.
            updateState(state.copy(showAllMode = false))
            reloadState(list.id)
        }
    }

    /**
     * The event factory may return null to send nothing; the view then reloads the current list,
     * not necessarily the saved one.
     */
    private fun saveList(list: BoardList2, event: (BoardList2) -> BoardEvent?) {
        launch {
            // Stamping updated with the current time on every save marks the list as changed for
            // the push that follows.
            val saved = boardRepository.createOrUpdateList(list.copy(updated = ZonedDateTime.now()))
            pushLists()
            event(saved)?.let { sendEvent(it) }
            reloadState(state.currentListId)
        }
    }

    private fun deleteList(id: String, deleteItems: Boolean) {
        // Ids not in the loaded lists are ignored.
        val list = state.lists[id] ?: return
        launch {
            val (deleted, message) = deleteUseCase.deleteList(list, deleteItems)
            if (deleted) {
                tracker.clearBoard(list)
                sendEvent(BoardEvent.ListDeleted(list))
                if (deleteItems) ResultBus.updateTimeline()
                // If the shown list was the deleted one, reloading with null leaves no current
                // list; otherwise the view stays on its list.
                reloadState(if (state.currentListId == id) null else state.currentListId)
            } else if (message.isNotEmpty()) {
                // A failed delete with an empty message shows nothing.
                sendEvent(BoardEvent.ShowSnackbar(fromCharSequence(message), null))
            }
        }
    }

    private fun updateListOrder(lists: List<BoardList>) {
        launch {
            // The incoming order of lists is the new display order; rebalanceOrders turns it into
            // order values that are saved in one call.
            val orders = ItemOrderer.rebalanceOrders(lists.map { ItemOrderer.Order(it.id, it.order) })
            boardRepository.updateListOrders(orders)
            track(Events.boardListDragDrop())
            pushLists()
            reloadState(state.currentListId)
        }
    }

    private fun updateDraftOrder(drafts: List<Note2>) {
        // Item order belongs to a list, so it can only change while a list is shown.
        val listId = state.currentListId ?: return
        launch {
            // Items with no list entry count as order 0 before rebalancing.
            val orders = ItemOrderer.rebalanceOrders(drafts.map { ItemOrderer.Order(it.id, it.list?.order ?: 0f) })
            boardRepository.updateDraftOrders(listId, orders.associate { it.id to it.order })
            track(Events.boardItemDragDrop())
            reloadState(listId)
        }
    }

    private fun moveDraft(draft: Note2, list: BoardList?, source: String) {
        launch {
            // A null target list takes the item out of its list; a null result means nothing was
            // moved, so no tracking, timeline refresh or event follows, but the view still
            // reloads.
            val moved = if (list != null) draftLoader.move(draft, list.id) else draftLoader.removeList(draft)
            if (moved != null) {
                track(Events.boardListDraftAction("move", source))
                notifyDraftsChanged(listOf(moved))
                sendEvent(BoardEvent.DraftMoved(list))
            }
            reloadState(state.currentListId)
        }
    }

    private fun updateDraft(draft: Note2, source: String) {
        launch {
            // Only the note row is written, with a fresh updated time.
            noteRepository.updateNoteOnly(draft.copy(updated = ZonedDateTime.now()))
            track(Events.boardListDraftAction("update", source))
            notifyDraftsChanged(listOf(draft))
            reloadState(state.currentListId)
        }
    }

    /**
     * Items carry dates the timeline shows, so the timeline reloads after they change.
     */
    private fun notifyDraftsChanged(notes: List<Note2>) {
        if (notes.isNotEmpty()) ResultBus.updateTimeline()
    }

    private fun pushLists() = syncBoard.pushListsInBackground()

    private fun moveAllDrafts(
        originBoardId: String,
        destinationBoardId: String?,
        isDone: Boolean,
    ) {
        // All loading and moving runs inside runIo; returning null there, when the origin list or
        // a given destination list is missing, makes both counts 0 so nothing is tracked or
        // reloaded.
        viewModelScope.launch {
            val result = runIo {
                val originBoard = boardRepository.loadList(originBoardId) ?: return@runIo null
                val destinationBoard = when (destinationBoardId) {
                    null -> null
                    else -> boardRepository.loadList(destinationBoardId) ?: return@runIo null
                }
                // Only items of one status move: done items when isDone is true, otherwise pending
                // ones.
                val statusToMove = if (isDone) NoteStatus.DONE else NoteStatus.PENDING
                val notes =
                    boardRepository.loadDrafts(originBoard.id).filter { it.taskStatus == statusToMove }
                draftLoader.moveNotes(notes, destinationBoard?.id, hide = false)
                // Repeating tasks move only with pending items, since done items have no recurring
                // counterpart to carry along.
                val movedRecurr =
                    if (!isDone) draftLoader.moveRepeatingTasks(
                        repeatingRepository,
                        originBoardId,
                        destinationBoardId,
                    ) else 0
                notifyDraftsChanged(notes)
                notes.size to movedRecurr
            }
            val movedNotes = result?.first ?: 0
            val movedRecurr = result?.second ?: 0
            if (movedNotes > 0) {
                // Example: moving 3 pending items from A to B gives result (3, n) and reloads B;
                // moving done items reloads A, the origin.
                val reloadBoard = if (isDone) originBoardId else destinationBoardId
                track(Events.boardListDraftMoveAll(isDone, movedNotes))
                reloadState(reloadBoard)
            }
            // Moved repeating tasks are pushed in a scope that outlives this view model, and only
            // when at least one moved, even if no plain items moved.
            if (movedRecurr > 0) {
                @Suppress("OPT_IN_USAGE")
                GlobalScope.launch {
                    NetworkSyncRepeatingTasks.instance.pushUpdatedTasks()
                }
            }
        }
    }

    companion object {
        /** The key under which [AnalyticsTracker.setBoard] keeps the list chosen last. */
        private const val LATEST_BOARD_LIST = "latest_board_list_id"
    }
}

/**
 * Matches any note whose id equals the given note's id.
 */
private class SameNoteIdPredicate(private val note: Note2) : (Note2) -> Boolean {
    override fun invoke(it: Note2) = it.id == note.id
}

/**
 * Matches the board list whose id equals draftId.
 */
private class DraftIdMatcher(val draftId: String) : (BoardList2) -> Boolean {
    override fun invoke(it: BoardList2) = it.id == draftId
}

/**
 * Elements must be Note2; they order by creation time, earliest first, with compareValues placing
 * a null time before any other.
 */
private class NoteOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as Note2).created, (b as Note2).created)
}

/**
 * The lists are saved before they are pushed. A push that can't reach a server (none set, or none
 * answering) is logged, and the lists go out with a later push.
 */
fun NetworkSyncBoard.pushListsInBackground() {
    // GlobalScope lets the push finish after the calling view model is cleared.
    @Suppress("OPT_IN_USAGE")
    GlobalScope.launch {
        try {
            pushBoardLists()
        } catch (e: RuntimeException) {
            logInfo { "Failed to push board lists: ${e.message}" }
            logThrowable(e)
        }
    }
}
