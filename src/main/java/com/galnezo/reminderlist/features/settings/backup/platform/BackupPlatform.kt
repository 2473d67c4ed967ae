package com.galnezo.reminderlist.features.settings.backup.platform

/**
 * A place the backup goes to. id keys its settings and analytics; workTag tags its periodic backup
 * work.
 */
enum class BackupPlatform(val id: String, val workTag: String) {
    GOOGLE_DRIVE("google_drive", "google_drive_backup")
}
