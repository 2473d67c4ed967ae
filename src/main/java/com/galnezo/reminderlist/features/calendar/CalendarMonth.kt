package com.galnezo.reminderlist.features.calendar

import com.galnezo.reminderlist.util.DateFormatter
import k.b.a.f_2

data class CalendarMonth(override val date: f_2, private val printDate: String =
        DateFormatter.instance.formatMonthYear(date)
): CalendarItem {
    override fun getTitle() = printDate
}
