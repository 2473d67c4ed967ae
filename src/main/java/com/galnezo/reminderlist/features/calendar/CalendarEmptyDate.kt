package com.galnezo.reminderlist.features.calendar

import k.b.a.f_2

data class CalendarEmptyDate(override val date: f_2,
                             private val printDate: String = ""
): CalendarItem {
    override fun getTitle() = printDate
}
