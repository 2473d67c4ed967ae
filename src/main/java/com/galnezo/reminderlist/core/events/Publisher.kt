package com.galnezo.reminderlist.core.events

import java.util.concurrent.CopyOnWriteArrayList

/** Hands each published value to the subscribers present at that moment; nothing is kept. */
class Publisher<T> {

    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()

    val hasSubscribers: Boolean
        get() = subscribers.isNotEmpty()

    fun publish(value: T) {
        subscribers.forEach { it(value) }
    }

    /** Returns the function that removes this subscription. */
    fun subscribe(subscriber: (T) -> Unit): () -> Unit {
        subscribers.add(subscriber)
        return { subscribers.remove(subscriber) }
    }

    fun clear() {
        subscribers.clear()
    }
}
