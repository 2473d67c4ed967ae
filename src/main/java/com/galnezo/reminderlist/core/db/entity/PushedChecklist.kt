package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo

/**
 * The sync fields the server returns for a pushed checklist.
 */
data class PushedChecklist(
    val id: String,
    @ColumnInfo(name = "server_id")
    val serverId: Int,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Double
)
