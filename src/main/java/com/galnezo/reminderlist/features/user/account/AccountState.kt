package com.galnezo.reminderlist.features.user.account

/**
 * The account page: the profile as last loaded (the stored e-mail until /profile answers).
 */
data class AccountState(
    val isLoading: Boolean = false,
    val email: String? = null,
    val displayName: String? = null,
    val referralCode: String? = null
)
