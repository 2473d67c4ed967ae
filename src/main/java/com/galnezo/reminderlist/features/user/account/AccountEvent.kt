package com.galnezo.reminderlist.features.user.account

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class AccountEvent : TransientEvent {
    /** No user is signed in: the page closes. */
    object HideScreen : AccountEvent()

    data class ShowMessage(val message: SnackbarMessage) : AccountEvent()
}
