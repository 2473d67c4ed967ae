/*
 * Sends changed repeating tasks to the server one at a time and returns how many updates
 * succeeded. Each task is reread by id so the stored copy is sent, and ids that are no longer
 * found are passed over.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.util.logInfo
import kotlinx.coroutines.delay

internal suspend fun NetworkSyncRepeatingTasks.processPutUpdatedRepeatingTasks(
    updatedTasks: List<RepeatingTask2>
): Int {

    var successCount = 0

    for (task2 in updatedTasks.map { it.getTaskId() }) {
        val updatedTask2 = accessTaskDao().getById(task2)
        if (updatedTask2 != null) {
            val isConflictResolved = updatedTask2.getServerId() != null
            val syncedAt = updatedTask2.getSyncedAt()
            // A null syncedAt counts as already synced. For example, updatedAt 9 with syncedAt 7
            // is sent, while 7 with 7 is skipped.
            val isAlreadySynced =
                syncedAt == null || (updatedTask2.getUpdatedAt() <= syncedAt)
            // A task without a server id is also logged and skipped.
            if (!isConflictResolved || isAlreadySynced) {
                logInfo(AlreadyUpdatedTaskMessage(updatedTask2))
                continue
            }
            updateRepeatingTask(updatedTask2, false)?.let { successCount++ }
            delay(200L)
        }
    }
    return successCount
}
