package com.galnezo.reminderlist.features.user.register

import com.galnezo.reminderlist.core.UiActions.UiAction

/**
 * Action payloads that the UI sends to the registration view model.
 *
 * Each action describes *what* the user wants to do without leaking implementation
 * details from screens or fragments.
 */
sealed class RegisterAction : UiAction {
    data class Register(val email: String, val password: String) : RegisterAction()

    data class Login(val email: String, val password: String) : RegisterAction()

    /**
     * Carries only the entered code, with no email or password.
     */
    data class VerifyAccessCode(val code: String) : RegisterAction()

    /**
     * Sent by the fork screen every time its view is created.
     */
    object Reset : RegisterAction()
}
