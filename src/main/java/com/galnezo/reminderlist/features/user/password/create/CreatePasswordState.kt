package com.galnezo.reminderlist.features.user.password.create

/**
 * The new-password form: the current password (null when the account has none, or after a reset),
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
