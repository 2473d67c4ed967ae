package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository

/**
 * Use case for deleting boards. Depending on current type of board, e.g. whether it is local or owned by user,
 * will commit corresponding local or online logic.
 */
class DeleteBoardListUseCase
constructor(
        private val boardRepository: BoardRepository,
        private val noteRepository: NoteRepository,
        private val rtaskRepository: RepeatingTaskRepository
) {

    /**
     * Used by [deleteList] for boards that exist only locally.
     */
    private val localDeleteUseCase by lazy {
        // Built only on the first local delete; unlike the online path, it gets no noteRepository.
        OfflineDeleteBoardListUseCase(boardRepository, rtaskRepository)
    }

    /**
     * Used by [deleteList] for boards that exist online.
     */
    private val userDeleteUseCase by lazy {
        OnlineDeleteBoardListUseCase(boardRepository, noteRepository, rtaskRepository)
    }

    /**
     * Delete given list and return result of the operation, using the local or online
     * logic depending on whether the list has a server id.
     */
    suspend fun deleteList(list: BoardList, purge: Boolean): Pair<Boolean, String> = if (list.serverId == null) {
        // A null serverId selects the local path. Any non-null value, even an empty string, goes
        // online.
        localDeleteUseCase.deleteList(list, purge)
    } else {
        userDeleteUseCase.deleteList(list, purge)
    }
}
