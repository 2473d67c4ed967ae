/*
 * Immutable value record: file id, name, sync timestamp, plus optional item id, type and schema
 * version.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

data class BackupSearchFile(
    val id: String,
    val name: String,
    val syncedAt: Long,
    val itemId: String?,
    val type: String?,
    val schemaVersion: Int?
)
