/*
 * Serves read-only data to the timeline actions screen: four counts and one board list lookup,
 * each wrapped in runIo inside a suspend function, so callers must run in a coroutine. All four
 * DAOs come from the one app database.
 */
package com.galnezo.reminderlist.features.timeline.actions

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.toModel
import com.galnezo.reminderlist.util.runIo

class TimelineActionsRepository {
    private val reminderDao = ReflogApp.getAppDatabase().reminderDao()
    private val listDao = ReflogApp.getAppDatabase().boardListDao()
    private val bookmarkDao = ReflogApp.getAppDatabase().bookmarkDao()
    private val taskDao = ReflogApp.getAppDatabase().repeatingTaskDao()

    suspend fun activeListsCount() = runIo { listDao.countAllLists() }

    suspend fun bookmarksCount() = runIo { bookmarkDao.count() }

    suspend fun countRepeatingReminders() = runIo { reminderDao.countAll() }

    suspend fun countRepeatingTasks() = runIo { taskDao.countActive() }

    suspend fun loadBoardList(listId: String): BoardList2? {
        // Yields null when no list has this id; otherwise the stored row is mapped to BoardList2.
        return runIo { listDao.getListById(listId)?.toModel() }
    }
}
