package com.galnezo.reminderlist.analytics

import android.os.Handler
import android.os.Looper

/** Runs queued popups one at a time on the main thread, in the order they were queued. */
class PopupManager private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private val pending = ArrayDeque<() -> Unit>()

    /** Queues [popup]; the returned function takes it out again if it has not run yet. */
    fun enqueue(popup: () -> Unit): () -> Unit {
        pending.addLast(popup)
        handler.post { pending.removeFirstOrNull()?.invoke() }
        return { pending.remove(popup) }
    }

    companion object {
        private val instance by lazy { PopupManager() }

        @JvmStatic
        fun queue(): PopupManager = instance
    }
}
