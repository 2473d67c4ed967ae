package com.galnezo.reminderlist.core.pubsub

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A publisher that keeps its last [replay] values and hands them to each new subscriber, so a
 * value published before anyone subscribed still arrives. After [close] it keeps and delivers
 * nothing.
 */
class Pub<T>(private val replay: Int) {

    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()
    private val recent = ArrayDeque<T>()
    private var closed = false

    fun hasSubscribers(): Boolean = subscribers.isNotEmpty()

    fun publish(value: T) {
        if (closed) return
        synchronized(recent) {
            recent.addLast(value)
            while (recent.size > replay) recent.removeFirst()
        }
        subscribers.forEach { it(value) }
    }

    /** Replays the kept values to [subscriber] first. Returns the function that unsubscribes it. */
    fun subscribe(subscriber: (T) -> Unit): () -> Unit {
        if (closed) return {}
        subscribers.add(subscriber)
        synchronized(recent) { recent.toList() }.forEach(subscriber)
        return { subscribers.remove(subscriber) }
    }

    fun close() {
        closed = true
        subscribers.clear()
        synchronized(recent) { recent.clear() }
    }
}
