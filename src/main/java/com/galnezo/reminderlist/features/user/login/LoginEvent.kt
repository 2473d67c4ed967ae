package com.galnezo.reminderlist.features.user.login

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class LoginEvent : TransientEvent {
    /** Everything was pulled: the app opens on the timeline. */
    object SyncSucceeded : LoginEvent()
}
