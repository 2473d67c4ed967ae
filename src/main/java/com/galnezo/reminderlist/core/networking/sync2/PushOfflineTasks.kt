/*
 * Pushes locally created repeating tasks to the server one at a time and returns how many were
 * created. A task is skipped while any of its instances is still unsynced. Otherwise its instances
 * at index 0 onward are sent along with it.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.util.logDebug
import kotlinx.coroutines.delay

internal suspend fun NetworkSyncRepeatingTasks.processPushOfflineRepeatingTasks(
    offlineTasks: List<RepeatingTask2>
): Int {
    var createdCount = 0
    for (task in offlineTasks) {
        val instances = accessTaskDao().getTaskInstances(task.getTaskId(), 0)

        val unsyncedInstancesCount =
            ReflogApp.getInstance().getDataSource().countUnsyncedInstances(task.getTaskId())
        // tasks that still have unsynced instances are not pushed yet
        if (unsyncedInstancesCount != 0) {
            logDebug(UnsyncedInstancesMessage(task, unsyncedInstancesCount))
            continue
        }

        logDebug(InstancesToCreateMessage(instances))
        // The count rises only when createRepeatingTask returns non-null.
        this.createRepeatingTask(task, true, instances)?.let { createdCount++ }

        // Waits 200 ms after each push attempt, including the last one; skipped tasks get no wait.
        delay(200L)
    }
    return createdCount
}
