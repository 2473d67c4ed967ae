/*
 * Room entity for one occurrence of a device calendar event, indexed by event id and calendar id
 * so lookups by either avoid a full scan; the two extension checks below compare its stored
 * provider codes with CalendarContract constants.
 */
package com.galnezo.reminderlist.core.db.entity

import android.provider.CalendarContract
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One occurrence of a device calendar event. access and availability are the provider's
 * ACCESS_LEVEL and AVAILABILITY values, null when not read.
 */
@Entity(tableName = "calendar_event_instance")
data class CalendarEventInstanceEntity(
    @PrimaryKey
    val id: Long,
    @ColumnInfo(name = "event_id", index = true)
    val eventId: Long,
    @ColumnInfo(name = "calendar_id", index = true)
    val calendarId: Long,
    val title: String,
    val description: String,
    @ColumnInfo(name = "start_time")
    val startTime: Long,
    @ColumnInfo(name = "end_time")
    val endTime: Long,
    @ColumnInfo(name = "actual_start_time")
    val actualStartTime: Long,
    @ColumnInfo(name = "actual_end_time")
    val actualEndTime: Long,
    val color: String?,
    val access: Int?,
    val availability: Int?
)

/**
 * A null access (not read) gives false, so an unread level counts as not private.
 */
fun CalendarEventInstanceEntity.isPrivate(): Boolean = access == CalendarContract.Events.ACCESS_PRIVATE

/**
 * A null availability gives false, so an unread value counts as not free.
 */
fun CalendarEventInstanceEntity.isFree(): Boolean = availability == CalendarContract.Events.AVAILABILITY_FREE
