/*
 * Calendar item that holds a date but, by default, has an empty title, unlike CalendarDate.
 */
package com.galnezo.reminderlist.features.calendar

import org.threeten.bp.LocalDate

data class CalendarEmptyDate(@JvmField val date: LocalDate,
                             private val printDate: String = ""
): CalendarItem {
    override fun getDate() = date
    override fun getTitle() = printDate
}
