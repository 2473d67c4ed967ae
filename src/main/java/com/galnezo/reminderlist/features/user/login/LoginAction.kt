package com.galnezo.reminderlist.features.user.login

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class LoginAction : UiAction {
    /** Pull the account's data (tags, lists, notes, tasks, reminders, templates). */
    object StartSync : LoginAction()
}
