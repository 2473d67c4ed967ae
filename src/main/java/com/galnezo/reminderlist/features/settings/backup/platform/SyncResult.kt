package com.galnezo.reminderlist.features.settings.backup.platform

/**
 * The result of one backup step: success, or the error type that ended it.
 */
typealias SyncResult = GDriveSyncResult

val GDriveSyncResult.isSuccess: Boolean get() = success
