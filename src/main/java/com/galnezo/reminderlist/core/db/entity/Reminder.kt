package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A repeating reminder row. alarm_time is the second of the day; flags are 1 or 0.
 */
@Entity(tableName = "reminder")
data class Reminder(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "server_id")
    val serverId: Int? = null,
    val title: String,
    val description: String,
    @ColumnInfo(name = "repeat_mode")
    val mode: String,
    @ColumnInfo(name = "start_timestamp")
    val startTimestamp: Long,
    @ColumnInfo(name = "end_timestamp")
    val endTimestamp: Long? = null,
    @ColumnInfo(name = "alarm_time")
    val secondsOfDay: Int,
    val metadata: String,
    val enabled: Int,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
    @ColumnInfo(name = "done_note")
    val createNoteWhenDone: Int,
    @ColumnInfo(name = "show_timeline")
    val showInTimeline: Int = 1,
    @ColumnInfo(name = "skip_sync")
    val skipSync: Int = 0,
    @ColumnInfo(name = "is_deleted")
    val isDeleted: Int = 0,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Double? = null
)
