package com.galnezo.reminderlist.features.calendar

import k.b.a.f_2

/**
 * backToToday is true only for the today button; every other shown caller leaves it false.
 */
data class DateSelection(val date: f_2, val source: CalendarEventSource, val backToToday: Boolean = false)
