/*
 * Bundles a chosen date, its source widget and a back-to-today flag.
 */
package com.galnezo.reminderlist.features.calendar

import org.threeten.bp.LocalDate

data class DateSelection(val date: LocalDate, val source: CalendarEventSource, val backToToday: Boolean = false)
