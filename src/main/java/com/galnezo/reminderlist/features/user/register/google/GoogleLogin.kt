package com.galnezo.reminderlist.features.user.register.google

import com.galnezo.reminderlist.core.UiActions.UiAction

/**
 * A Google account was chosen: the view model posts it to /login/google or /register/google.
 */
data class GoogleLogin(val data: GoogleLoginData) : UiAction

/**
 * The chosen account's e-mail and ID token; [fromLogin] tells whether the sign-in started on a
 * login screen or a registration screen.
 */
data class GoogleLoginData(val email: String, val token: String, private val fromLogin: Boolean) {
    fun isFromLogin(): Boolean = fromLogin
}
