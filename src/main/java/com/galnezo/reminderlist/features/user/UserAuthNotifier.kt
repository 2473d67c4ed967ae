package com.galnezo.reminderlist.features.user

import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.ResultBus

/**
 * Tells the app that a user signed in: "logged_in" on the result bus, the counterpart of the
 * "logged_out" result that logout posts.
 */
object UserAuthNotifier {
    fun notifyAuthenticated() {
        ResultBus.defaultBus().postResult("logged_in", true.wrap())
    }
}
