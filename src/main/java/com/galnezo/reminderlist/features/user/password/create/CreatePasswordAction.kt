package com.galnezo.reminderlist.features.user.password.create

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class CreatePasswordAction : UiAction {
    data class ShowError(val message: String?) : CreatePasswordAction()

    /** The token of the verified PIN, which the request sends as the current password. */
    data class Initialize(val token: String) : CreatePasswordAction()

    data class Submit(val newPassword: String, val confirm: String, val notify: Boolean) : CreatePasswordAction()
}
