/*
 * Carries a sync outcome; defaults mean not successful, with no error.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

data class GDriveSyncResult(
    val success: Boolean = false,
    val error: BackupErrorType? = null
)
