package com.galnezo.reminderlist.core.db.entity

/**
 * A row of the cloud backup's record (which backup file holds an item, written when).
 */
typealias ForBackup = GDriveSync
