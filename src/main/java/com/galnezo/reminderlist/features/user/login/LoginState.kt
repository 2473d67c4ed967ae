package com.galnezo.reminderlist.features.user.login

/**
 * The first sync after a login: running or not, and whether the last run failed.
 */
data class LoginState(val isLoading: Boolean = false, val failed: Boolean = false)
