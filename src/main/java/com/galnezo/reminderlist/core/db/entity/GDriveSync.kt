package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Which Google Drive file holds the backup of an item, and when it was written.
 */
@Entity(tableName = "gdrive_sync")
data class GDriveSync(
    @PrimaryKey
    @ColumnInfo(name = "item_id", index = true)
    val itemId: String,
    @ColumnInfo(name = "sync_id", index = true)
    val syncId: String,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Long
)
