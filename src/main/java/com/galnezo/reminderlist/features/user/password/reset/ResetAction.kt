/*
 * The one UI action of the reset screen, carrying the email to reset.
 */
package com.galnezo.reminderlist.features.user.password.reset

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class ResetAction : UiAction {
    data class RequestReset(
        val email: String,
    ) : ResetAction()
}
