/*
 * Defines the inputs a verification screen handles: setting up for an account action, submitting a
 * PIN, or dismissing.
 */
package com.galnezo.reminderlist.features.user.account.verify

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.user.account.AccountAction

sealed class VerificationAction : UiAction {
    data class Initialize(val action: AccountAction) : VerificationAction()
    data class VerifyPin(val pin: String) : VerificationAction()
    object Dismiss : VerificationAction()
}
