/*
 * Builds the list picker's BoardListViewModel for a ViewModelProvider, giving it the shared
 * database board repository and the shared network sync of board lists.
 */
package com.galnezo.reminderlist.features.board.selector.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncBoard

class BoardListViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BoardListViewModel(
            boardRepository = DbBoardRepository.getInstance(),
            syncBoard = NetworkSyncBoard.instance,
        ) as T
    }
}
