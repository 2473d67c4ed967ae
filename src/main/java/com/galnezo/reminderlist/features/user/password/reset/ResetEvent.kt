/*
 * A one-shot event sent after a successful reset request, carrying the email and the token
 * returned by the server.
 */
package com.galnezo.reminderlist.features.user.password.reset

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class ResetEvent : TransientEvent {
    data class OpenVerification(
        val email: String,
        val token: String,
    ) : ResetEvent()
}
