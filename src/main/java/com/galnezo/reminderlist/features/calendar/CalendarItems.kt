package com.galnezo.reminderlist.features.calendar

import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

/**
 * The cells of the month grid from start to end: each month begins with its header, then empty
 * cells up to the month's first weekday (counted from weekStart), then one cell per day.
 */
fun calendarItems(start: LocalDate, end: LocalDate, weekStart: DayOfWeek): List<CalendarItem> {
    val items = mutableListOf<CalendarItem>()
    var date = start
    while (!date.isAfter(end)) {
        if (date == start || date.dayOfMonth == 1) {
            items.add(CalendarMonth(date.withDayOfMonth(1)))
            val offset = (date.dayOfWeek.value - weekStart.value + 7) % 7
            repeat(offset) { items.add(CalendarEmptyDate(date)) }
        }
        items.add(CalendarDate(date))
        date = date.plusDays(1)
    }
    return items
}
