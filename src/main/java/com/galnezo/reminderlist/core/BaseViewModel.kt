/*
 * Base view model that passes UI actions in FIFO order to handleAction and queues one-off events
 * until something subscribes. Events wait in their own queue while events has no subscribers, and
 * flushEvents delivers them once a subscriber is attached.
 */
package com.galnezo.reminderlist.core

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.events.Publisher
import com.galnezo.reminderlist.core.events.Subscriptions
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import java.util.ArrayDeque
import java.util.Deque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseViewModel<STATE> : ViewModel() {

    private val subscriptions = Subscriptions()

    private val pendingActions: Deque<UiAction> = ArrayDeque()
    private val pendingEvents: Deque<TransientEvent> = ArrayDeque()

    val events = Publisher<TransientEvent>()

    protected abstract fun handleAction(action: UiAction)

    protected fun addSubscription(subscription: () -> Unit) {
        subscriptions.add(subscription)
    }

    fun dispatch(action: UiAction) {
        pendingActions.add(action)
        drainActions()
    }

    private fun drainActions() {
        // A dispatch made inside handleAction enters this loop again, so the new action and any
        // still-queued ones are handled before the outer handleAction returns.
        while (pendingActions.isNotEmpty()) {
            pendingActions.pollFirst()?.let(::handleAction)
        }
    }

    protected fun sendEvent(event: TransientEvent) {
        pendingEvents.add(event)
        drainEvents()
    }

    private fun drainEvents() {
        // Stops when there are no subscribers and leaves the rest queued. For example, two events
        // sent before anyone subscribes stay queued until a later sendEvent or flushEvents runs
        // with a subscriber attached.
        while (pendingEvents.isNotEmpty() && events.hasSubscribers) {
            pendingEvents.pollFirst()?.let(events::publish)
        }
    }

    /**
     * Call after observeEvents to deliver events that were sent while nothing was subscribed.
     */
    fun flushEvents() {
        drainEvents()
    }

    protected fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch { block() }
    }

    protected fun <T> launchAndDispatch(
        block: suspend () -> T,
        action: (T) -> UiAction
    ) {
        launch {
            val result = block()
            // viewModelScope runs on the main dispatcher, so the resulting action is dispatched
            // there once block completes.
            dispatch(action(result))
        }
    }

    protected fun launchIf(
        enabled: Boolean,
        block: suspend CoroutineScope.() -> Unit
    ): Job? {
        // Returns null without launching when disabled.
        return if (enabled) launch(block) else null
    }

    fun observeEvents(subscription: (TransientEvent) -> Unit): () -> Unit {
        return events.subscribe(subscription)
    }

    abstract fun observe(owner: LifecycleOwner, onState: (STATE) -> Unit)

    /**
     * Drops subscriptions, event subscribers and queued actions when the view model is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
        events.clear()
        pendingActions.clear()
    }
}
