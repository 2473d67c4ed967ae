/*
 * The default state is idle with no token, and the view model shown here only ever changes
 * inProgress.
 */
package com.galnezo.reminderlist.features.user.password.reset

data class ResetPasswordState(
    val inProgress: Boolean = false,
    val token: String? = null,
)
