/*
 * Screen state: the fragment renders it only once initialized, disabling the button while
 * inProgress.
 */
package com.galnezo.reminderlist.features.user.password.verify

data class VerifyPinState(
    val initialized: Boolean = false,
    val inProgress: Boolean = false,
    val token: String? = null
)
