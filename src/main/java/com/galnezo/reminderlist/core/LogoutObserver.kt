/*
 * Bus subscriber that passes Boolean values to the activity's onLoggedOutChanged and, if
 * cancelOnCall is set, cancels the key's result. Values of other types are ignored.
 */
package com.galnezo.reminderlist.core

class LogoutObserver(
    private val bus: ResultBus,
    private val cancelOnCall: Boolean,
    private val key: String,
    private val activity: BaseActivity
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        (value as? Boolean)?.let { loggedOut ->
            activity.onLoggedOutChanged(loggedOut)
            if (cancelOnCall) bus.cancelResult(key)
        }
    }
}
