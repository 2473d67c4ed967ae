/*
 * Actions the pin screen dispatches: Initialize carries the route token, and Verify carries the
 * trimmed, non-empty pin.
 */
package com.galnezo.reminderlist.features.user.password.verify

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class VerifyPinAction : UiAction {
    data class Initialize(val token: String) : VerifyPinAction()
    data class Verify(val pin: String) : VerifyPinAction()
}
