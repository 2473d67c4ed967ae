package com.galnezo.reminderlist.core.networking.sync2

import android.content.Context
import com.galnezo.reminderlist.core.networking.DefaultUrlProvider
import com.galnezo.reminderlist.core.networking.sync.FullSyncWorker
import com.galnezo.reminderlist.core.networking.sync.PollingSyncWorker
import com.galnezo.reminderlist.features.user.UserStore

/**
 * A signed-in user's sync while the app is shown: the push queue flushes 10 s after the app comes
 * up or an edit is made and every 120 s between, and the background workers are queued again when
 * stale (so also once a user signs in). Logout stops the queue.
 */
object ForegroundSync {

    fun onResume(context: Context) {
        if (!signedInWithServer()) return
        UpdatesQueue.instance.start()
        FullSyncWorker.requeueIfNeeded(context)
        PollingSyncWorker.requeueIfNeeded(context)
    }

    /** The queue starts over: its next flush comes 10 s after the edit. */
    fun onEdit() {
        if (signedInWithServer()) UpdatesQueue.instance.start()
    }

    /** The queue flushes once more, then stops. */
    fun onPause() {
        UpdatesQueue.instanceOrNull?.requestFlush()
    }

    /** Without the server's address a flush would throw from the queue's coroutine, so none starts. */
    private fun signedInWithServer(): Boolean =
        UserStore.getInstance().isSignedIn && runCatching { DefaultUrlProvider.getInstance().getBaseUrl() }.isSuccess
}
