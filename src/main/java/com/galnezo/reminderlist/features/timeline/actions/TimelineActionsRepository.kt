package com.galnezo.reminderlist.features.timeline.actions

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.board.BoardListModel
import com.galnezo.reminderlist.features.board.toModel
import com.galnezo.reminderlist.util.runIo

class TimelineActionsRepository {
    /**
     * DAOs are looked up from the app instance once, when the repository is constructed.
     */
    private val reminderDao = ReflogApp.getInstance().reminderDao()
    private val listDao = ReflogApp.getInstance().boardListDao()
    private val bookmarkDao = ReflogApp.getInstance().bookmarkDao()
    private val taskDao = ReflogApp.getInstance().repeatingTaskDao()

    suspend fun activeListsCount() = runIo { listDao.countActiveLists() }

    suspend fun bookmarksCount() = runIo { bookmarkDao.countBookmarks() }

    suspend fun countRepeatingReminders() = runIo { reminderDao.countRepeatingReminders() }

    suspend fun countRepeatingTasks() = runIo { taskDao.countRepeatingTasks() }

    /**
     * Returns null when no list has this id; conversion to the model also happens inside runIo.
     */
    suspend fun loadBoardList(listId: String): BoardListModel? {
        return runIo { listDao.findById(listId)?.toModel() }
    }
}
