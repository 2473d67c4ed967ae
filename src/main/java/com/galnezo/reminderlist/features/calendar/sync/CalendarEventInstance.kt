/*
 * Immutable value for one occurrence of a calendar event, with its calendar's name and color,
 * zoned start and end, a raw start value, and private and free flags.
 */
package com.galnezo.reminderlist.features.calendar.sync

import org.threeten.bp.ZonedDateTime

data class CalendarEventInstance(
    val id: Long,
    val eventId: Long,
    val calendarId: Long,
    val calendarName: String,
    val calendarColor: String?,
    val title: String,
    val description: String,
    val start: ZonedDateTime,
    val end: ZonedDateTime,
    val actualStart: Long,
    val color: String?,
    val isPrivate: Boolean,
    val isFree: Boolean)

typealias CalendarEventInstanceInfo = CalendarEventInstance
