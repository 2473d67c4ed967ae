package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A bookmark (template) row. Flags are 1 or 0.
 */
@Entity(tableName = "bookmark")
data class Bookmark(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "server_id")
    val serverId: Int? = null,
    val title: String,
    val description: String,
    val priority: Int,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Double? = null,
    @ColumnInfo(name = "is_deleted")
    val isDeleted: Int = 0
)
