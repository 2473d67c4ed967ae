package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A repeating task row; its instances are note rows with rtask_id set. time is the second of the
 * day; flags are 1 or 0.
 */
@Entity(tableName = "repeating_task")
data class RepeatingTask(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "server_id")
    val serverId: Int?,
    val title: String,
    val description: String,
    @ColumnInfo(name = "repeat_mode")
    val mode: String,
    @ColumnInfo(name = "start_timestamp")
    val startTimestamp: Long,
    @ColumnInfo(name = "end_timestamp")
    val endTimestamp: Long?,
    @ColumnInfo(name = "time")
    val secondsOfDay: Int,
    val metadata: String,
    val priority: Int,
    val enabled: Int,
    @ColumnInfo(name = "last_created")
    val lastCreated: Long?,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Double?,
    @ColumnInfo(name = "is_deleted")
    val isDeleted: Int
)
