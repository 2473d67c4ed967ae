/*
 * Holds the account state the fragment draws; bindAccount runs only once initialized is true.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import org.threeten.bp.ZonedDateTime

data class GoogleDriveAccount(
    val initialized: Boolean = false,
    val loggedIn: Boolean = false,
    val email: String = "",
    val lastSynced: ZonedDateTime? = null,
    val showManualSync: Boolean = false,
    val syncInProgress: Boolean = false
)
