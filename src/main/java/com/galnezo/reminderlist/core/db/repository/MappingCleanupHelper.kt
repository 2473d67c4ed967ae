/*
 * Reads several mapping and tag tables and passes each set back to its matching update call, at
 * most once per interval. checkAndCleanup compares the stored "mapping_auto_cleanup" timestamp
 * with the current time and schedules cleanup through withDelay. cleanup then runs the board-list,
 * tag and note passes, in that order, inside one runIo block on GlobalScope, and records the
 * timestamp afterwards.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.epochToDateTime
import com.galnezo.reminderlist.util.hoursBetween
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.withDelay
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MappingCleanupHelper {

    /**
     * Each mapping set is fetched and handed back to its matching update call; the update is
     * skipped when orNullIfEmpty gives null.
     */
    private fun cleanupNoteMappings() {
        val dao = DatabaseProvider.getDatabase().noteDao()
        dao.getBookmarkMappings().orNullIfEmpty()?.let { dao.updateBookmarkMappings(it) }
        dao.getReminderMappings().orNullIfEmpty()?.let { dao.updateReminderMappings(it) }
        dao.getRepeatingTaskMappings().orNullIfEmpty()?.let { dao.updateRepeatingTaskMappings(it) }
    }

    private fun cleanupListMappings() {
        val tagDao = DatabaseProvider.getDatabase().tagDao()
        tagDao.getAllNoteTags().orNullIfEmpty()?.let { tagDao.updateNoteTags(it) }
        tagDao.getAllBookmarkTags().orNullIfEmpty()?.let { tagDao.updateBookmarkTags(it) }
        tagDao.getAllReminderTags().orNullIfEmpty()?.let { tagDao.updateReminderTags(it) }
        tagDao.getAllRepeatingTaskTags().orNullIfEmpty()?.let { tagDao.updateRepeatingTaskTags(it) }
    }

    fun checkAndCleanup() {
        val lastRunTime = AnalyticsTracker.instance.getTimestamp("mapping_auto_cleanup")
            ?.epochToDateTime()
        val now = ZonedDateTime.now()
        // Runs when the cleanup has never run or its last run is older than the threshold
        if (lastRunTime == null || now.hoursBetween(lastRunTime) > 30) {
            withDelay(1500) { cleanup() }
        }
    }

    fun cleanup() {
        // The timestamp is saved only after runIo returns, so the interval is measured from the
        // end of a finished pass, not from when it was scheduled.
        GlobalScope.launch {
            runIo {
                cleanupBoardListMappings()
                cleanupListMappings()
                cleanupNoteMappings()
            }
            AnalyticsTracker.instance.saveTimestamp("mapping_auto_cleanup")
        }
    }

    /**
     * Public and suspending, so it can be called on its own; inside cleanup it runs as a runIo
     * nested within the outer one.
     */
    suspend fun cleanupBoardListMappings() {
        val dao = DatabaseProvider.getDatabase().boardListDao()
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
