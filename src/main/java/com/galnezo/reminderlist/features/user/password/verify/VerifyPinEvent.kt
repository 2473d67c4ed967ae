/*
 * One-off event the fragment handles by pushing the create-password screen with the token.
 */
package com.galnezo.reminderlist.features.user.password.verify

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class VerifyPinEvent : TransientEvent {
    data class OpenCreatePassword(val token: String) : VerifyPinEvent()
}
