/*
 * Immutable UI state for the user page, holding only an initialized flag.
 */
package com.galnezo.reminderlist.features.user

data class UserPageState(val initialized: Boolean = false)
