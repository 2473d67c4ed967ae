package com.galnezo.reminderlist.features.board.selector.ui

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncBoard
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.BoardListFactory
import com.galnezo.reminderlist.features.board.ChangeBoardUseCase
import com.galnezo.reminderlist.features.board.pushListsInBackground
import com.galnezo.reminderlist.util.runIo
import kotlinx.coroutines.launch

/**
 * The lists an editor's list picker ([BoardListPicker]) offers, by list id (the editors give the
 * picker their item's list id), and the creation of a new list from it. A selected or created
 * list is reported as [Event.ListSelected].
 */
class BoardListViewModel(
    private val boardRepository: BoardRepository,
    private val syncBoard: NetworkSyncBoard,
) : StateViewModel<BoardListSelectorState>(BoardListSelectorState()) {

    sealed class Action : UiAction {
        /**
         * Loads the lists; the list with [listId] (if any) is reported as selected.
         */
        data class SelectAction(val listId: String) : Action()
        data class CreateAction(val name: String, val color: String?) : Action()
    }

    sealed class Event : TransientEvent {
        data class ListSelected(val board: BoardList2) : Event()
    }

    public override fun handleAction(action: UiAction) {
        when (action) {
            is Action.SelectAction -> launch {
                val lists = loadLists()
                lists.firstOrNull { it.id == action.listId }?.let { sendEvent(Event.ListSelected(it)) }
            }
            is Action.CreateAction -> launch {
                val order = ChangeBoardUseCase(boardRepository).newOrder()
                val list = boardRepository.createOrUpdateList(BoardListFactory.createList(action.name, action.color, order))
                track(Events.boardListCreate())
                syncBoard.pushListsInBackground()
                loadLists()
                sendEvent(Event.ListSelected(list))
            }
        }
    }

    private suspend fun loadLists(): List<BoardList2> {
        val lists = runIo { boardRepository.loadAllLists() }
        updateState(BoardListSelectorState(initialized = true, boardLists = lists.associateBy { it.id }))
        return lists
    }
}
