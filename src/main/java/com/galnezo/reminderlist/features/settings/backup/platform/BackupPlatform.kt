package com.galnezo.reminderlist.features.settings.backup.platform

/**
 * A cloud place that backups go to; [id] names it in preference keys and analytics, [workTag] tags
 * its periodic backup work.
 */
enum class BackupPlatform(val id: String, val workTag: String) {
    GOOGLE_DRIVE("google_drive", "google_drive_backup")
}
