package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One line of a checklist. status is 1 when done; deleted is 1 or 0.
 */
@Entity(tableName = "checklist_item")
data class ChecklistItem(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "server_id")
    val serverId: Int?,
    @ColumnInfo(name = "checklist_id")
    val listId: String,
    val title: String,
    val status: Int,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
    @ColumnInfo(name = "completed_at")
    val completedAt: Long?,
    @ColumnInfo(name = "list_order")
    val order: Int,
    val deleted: Int,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Double?
)

/**
 * True for an item never pushed, or changed since its last sync.
 */
fun ChecklistItem.updatedAfterSync(): Boolean = syncedAt == null || updatedAt > syncedAt
