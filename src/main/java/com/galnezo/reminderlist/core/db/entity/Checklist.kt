package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A checklist row; its lines are ChecklistItem rows. deleted is 1 or 0.
 */
@Entity(tableName = "checklist")
data class Checklist(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "server_id")
    val serverId: Int?,
    val title: String,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Double?,
    val deleted: Int
)
