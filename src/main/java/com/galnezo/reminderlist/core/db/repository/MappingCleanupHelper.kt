package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.user.data.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.dateTimeFromMillis
import com.galnezo.reminderlist.util.hoursBetween
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.withDelay
import k.b.a.t
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MappingCleanupHelper {

    private fun cleanupNoteMappings() {
        val dao = ReflogApp.getInstance().noteDao()
        orNullIfEmpty(dao.getBookmarkMappings())?.let { dao.updateBookmarkMappings(it) }
        orNullIfEmpty(dao.getReminderMappings())?.let { dao.updateReminderMappings(it) }
        orNullIfEmpty(dao.getRepeatingTaskMappings())?.let { dao.updateRepeatingTaskMappings(it) }
    }

    private fun cleanupListMappings() {
        val tagDao = ReflogApp.getInstance().tagDao()
        orNullIfEmpty(tagDao.getAllNoteTags())?.let { tagDao.updateNoteTags(it) }
        orNullIfEmpty(tagDao.getAllBookmarkTags())?.let { tagDao.updateBookmarkTags(it) }
        orNullIfEmpty(tagDao.getAllReminderTags())?.let { tagDao.updateReminderTags(it) }
        orNullIfEmpty(tagDao.getAllRepeatingTaskTags())?.let { tagDao.updateRepeatingTaskTags(it) }
    }

    fun checkAndCleanup() {
        // The key must match the one saved in cleanup(). A null timestamp means the cleanup has
        // never completed, so it runs.
        val lastRunTime = AnalyticsTracker.getInstance().getTimestamp("mapping_auto_cleanup")
            ?.let { dateTimeFromMillis(it) }
        val now = t.P()
        // Runs when the cleanup has never run or its last run is older than the threshold
        if (lastRunTime == null || hoursBetween(now, lastRunTime) > 30) {
            withDelay(1500) { cleanup() }
        }
    }

    fun cleanup() {
        // Runs on GlobalScope, so no caller's lifecycle cancels it. The timestamp is saved only
        // after all three steps return, so a step that throws leaves it unsaved and the next check
        // runs the cleanup again.
        GlobalScope.launch {
            runIo {
                cleanupBoardListMappings()
                cleanupListMappings()
                cleanupNoteMappings()
            }
            AnalyticsTracker.getInstance().saveTimestamp("mapping_auto_cleanup")
        }
    }

    /**
     * Switches to IO itself, so it can also be called outside cleanup(). An empty result skips its
     * update call.
     */
    suspend fun cleanupBoardListMappings() {
        val dao = ReflogApp.getInstance().boardListDao()
        runIo {
            dao.getAllListNotes()
                .takeIf { it.isNotEmpty() }
                ?.let { dao.updateListNotes(it) }

            dao.getAllRepeatingTasks()
                .takeIf { it.isNotEmpty() }
                ?.let { dao.updateRepeatingTasks(it) }
        }
    }
}
