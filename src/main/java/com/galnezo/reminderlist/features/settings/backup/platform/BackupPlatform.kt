package com.galnezo.reminderlist.features.settings.backup.platform

/**
 * A cloud place that backups go to; [id] names it in preference keys and analytics.
 */
enum class BackupPlatform(val id: String) {
    GOOGLE_DRIVE("google_drive")
}
