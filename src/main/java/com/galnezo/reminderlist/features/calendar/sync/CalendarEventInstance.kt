package com.galnezo.reminderlist.features.calendar.sync

import k.b.a.t

/**
 * Checked by CalendarEventFilter before a note or status is stored from it.
 */
data class CalendarEventInstance(
    val id: Long,
    val eventId: Long,
    val calendarId: Long,
    val calendarName: String,
    val calendarColor: String?,
    val title: String,
    val description: String,
    val start: t,
    val end: t,
    val actualStartAt: Long,
    val color: String?,
    val `private`: Boolean,
    val free: Boolean)
