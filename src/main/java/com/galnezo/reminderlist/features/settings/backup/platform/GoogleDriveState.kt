package com.galnezo.reminderlist.features.settings.backup.platform

/**
 * The backup screen's state.
 */
typealias GoogleDriveState = GoogleDriveAccount
