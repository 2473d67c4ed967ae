package com.galnezo.reminderlist.features.user.password.create

/**
 * The new-password form: what proves the user (the token of the PIN verified before the form),
 * the error to show, and the request's progress.
 */
data class CreatePasswordState(
    val currentPassword: String? = null,
    val isSubmitting: Boolean = false,
    val isSuccess: Boolean = false,
    val showError: Boolean = false,
    val errorMessage: String? = null,
    val isErrorMessageNull: Boolean = false
)
