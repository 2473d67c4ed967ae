/*
 * Gives ViewModelProvider a BoardViewModel wired with the board, note and repeating-task
 * repositories, the network board sync and the analytics tracker, each obtained from its class's
 * shared accessor.
 */
package com.galnezo.reminderlist.features.board

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncBoard
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker

class BoardViewModelFactory : ViewModelProvider.Factory {

    /**
     * Builds the BoardViewModel whatever modelClass asks for and casts it to T without checking.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BoardViewModel(
            boardRepository = DbBoardRepository.getInstance(),
            noteRepository = DbNoteRepository.getInstance(),
            repeatingRepository = DbRepeatingTaskRepository.getInstance(),
            syncBoard = NetworkSyncBoard.instance,
            tracker = AnalyticsTracker.instance
        ) as T
    }

}
