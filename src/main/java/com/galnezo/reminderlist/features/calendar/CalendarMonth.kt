/*
 * Calendar item for a month, titled by default with DateFormatter's month-and-year text for its
 * date.
 */
package com.galnezo.reminderlist.features.calendar

import com.galnezo.reminderlist.util.DateFormatter
import org.threeten.bp.LocalDate

data class CalendarMonth(@JvmField val date: LocalDate, private val printDate: String =
        DateFormatter.getInstance().formatMonthYear(date)
): CalendarItem {
    override fun getDate() = date
    override fun getTitle() = printDate
}
