package com.galnezo.reminderlist.features.calendar.sync

import com.galnezo.reminderlist.util.DateFormatter
import org.threeten.bp.LocalTime

/**
 * An event that covers whole days: it starts and ends at midnight.
 */
fun CalendarEventInstanceInfo.isAllDay(): Boolean =
    start.toLocalTime() == LocalTime.MIDNIGHT && end.toLocalTime() == LocalTime.MIDNIGHT && end.isAfter(start)

/**
 * The start time the timeline shows for the event; an all-day event shows none.
 */
fun CalendarEventInstanceInfo.formatStartLabel(formatter: DateFormatter): String =
    if (isAllDay()) "" else formatter.formatTime(start)
