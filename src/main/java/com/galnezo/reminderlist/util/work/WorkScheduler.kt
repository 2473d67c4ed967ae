package com.galnezo.reminderlist.util.work

import android.content.Context
import com.galnezo.reminderlist.core.networking.sync.FullSyncWorker
import com.galnezo.reminderlist.core.networking.sync.PollingSyncWorker
import com.galnezo.reminderlist.features.task.repeating.workmanager.TaskGeneratorWorker

/**
 * Puts the app's periodic workers in place at start. Each companion re-enqueues only when its last
 * enqueue is stale, and the sync workers wait for a signed-in user themselves.
 */
object WorkScheduler {

    fun initWorkScheduler(context: Context) {
        TaskGeneratorWorker.enqueueIfStale(context)
        FullSyncWorker.requeueIfNeeded(context)
        PollingSyncWorker.requeueIfNeeded(context)
    }
}
