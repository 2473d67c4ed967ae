package com.galnezo.reminderlist.features.user.account

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class AccountPageAction : UiAction {
    /** Show the stored e-mail and load the profile from the server. */
    object Refresh : AccountPageAction()
}
