package com.galnezo.reminderlist.features.user.register

/**
 * Immutable UI state that the registration screens render.
 */
data class RegisterState(
    val email: String = "",
    val hasEarlyAccess: Boolean = false,
    val inProgress: Boolean = false
)
