package com.galnezo.reminderlist.analytics

import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform

/**
 * Analytics events of connecting and disconnecting a cloud backup.
 */
object BackupEvent {
    fun connect(platform: BackupPlatform): AnalyticsEvent = Events.backupConnect(platform)

    fun disconnect(platform: BackupPlatform): AnalyticsEvent = Events.backupDisconnect(platform)
}
