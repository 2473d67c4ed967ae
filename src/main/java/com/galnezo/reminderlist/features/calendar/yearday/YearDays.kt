/*
 * Formats YearDay values as text through DateFormatter, sorting collections by month and then day
 * and joining them with commas.
 */
package com.galnezo.reminderlist.features.calendar.yearday

import com.galnezo.reminderlist.util.DateFormatter
import org.threeten.bp.MonthDay

fun YearDay.toPhrase(formatter: DateFormatter): String {
    val date = MonthDay.of(month, day)
    return formatter.formatMonthDay(date)
}

fun Collection<YearDay>.sortedAsc(): List<YearDay> {
    return sortedBy { (month, day) -> 31 * month + day }
}

fun Collection<YearDay>.toPhrase(formatter: DateFormatter): String {
    return sortedAsc().joinToString(", ") { it.toPhrase(formatter) }
}
