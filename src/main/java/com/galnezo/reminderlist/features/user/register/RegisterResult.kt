package com.galnezo.reminderlist.features.user.register

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

/**
 * Describes one-off UI events emitted by the registration view model.
 *
 * These events drive navigation without mutating persistent UI state.
 */
sealed class RegisterResult : TransientEvent {
    /**
     * newUser true opens the inbox; false navigates to the login screen.
     */
    data class Success(val newUser: Boolean) : RegisterResult()

    object Dismissed : RegisterResult()
}
