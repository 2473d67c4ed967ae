package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Done (status 1) or not done (0) for one calendar event instance, kept while the instance's
 * start (event_starts_at) is recent. Pass 0 as id on insert.
 */
@Entity(tableName = "calendar_event_instance_status")
data class CalendarEventInstanceStatus(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "instance_id", index = true)
    val instanceId: Long,
    @ColumnInfo(name = "event_id", index = true)
    val eventId: Long,
    @ColumnInfo(name = "calendar_id", index = true)
    val calendarId: Long,
    val status: Int,
    @ColumnInfo(name = "event_starts_at")
    val eventStartsAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long
)
