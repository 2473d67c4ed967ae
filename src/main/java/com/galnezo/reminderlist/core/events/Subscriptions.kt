package com.galnezo.reminderlist.core.events

import java.util.concurrent.CopyOnWriteArrayList

/** Collects unsubscribe functions so an owner can end all its subscriptions at once. */
class Subscriptions {

    private val unsubscribers = CopyOnWriteArrayList<() -> Unit>()

    fun add(unsubscribe: () -> Unit) {
        unsubscribers.add(unsubscribe)
    }

    /** Ends every subscription added so far. */
    fun clear() {
        unsubscribers.forEach { it() }
        unsubscribers.clear()
    }
}
