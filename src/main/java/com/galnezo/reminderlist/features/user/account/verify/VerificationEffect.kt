/*
 * One-off events from the verification flow: go back, or carry on with the account action using
 * the obtained token.
 */
package com.galnezo.reminderlist.features.user.account.verify

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.user.account.AccountAction

sealed class VerificationEffect : TransientEvent {
    object NavigateBack : VerificationEffect()
    data class ProceedToAction(val token: String, val action: AccountAction) : VerificationEffect()
}
