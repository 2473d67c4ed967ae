package com.galnezo.reminderlist.features.stats.details

import com.galnezo.reminderlist.util.endOfMonth
import com.galnezo.reminderlist.util.endOfWeek
import com.galnezo.reminderlist.util.startOfMonth
import com.galnezo.reminderlist.util.startOfWeek
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

/**
 * The days the statistics cover, from [start] to [end] inclusive, and the choice they came from.
 */
data class StatsRange(
    val mode: DateRange,
    val start: LocalDate,
    val end: LocalDate
) {
    companion object {

        /**
         * The days of a preset range, up to today: the last n days end today, the last n weeks
         * and months are whole ones, the current one included. CUSTOM has no days of its own and
         * gives the last 15 days.
         */
        fun fromMode(mode: DateRange, firstDayOfWeek: DayOfWeek, today: LocalDate = LocalDate.now()): StatsRange {
            val thisWeek = today.startOfWeek(firstDayOfWeek)
            val thisMonth = today.startOfMonth()
            return when (mode) {
                DateRange.CUSTOM -> fromMode(DateRange.LAST_15DAYS, firstDayOfWeek, today)
                DateRange.LAST_7DAYS -> StatsRange(mode, today.minusDays(6), today)
                DateRange.LAST_15DAYS -> StatsRange(mode, today.minusDays(14), today)
                DateRange.LAST_30DAYS -> StatsRange(mode, today.minusDays(29), today)
                DateRange.LAST_WEEK -> StatsRange(mode, thisWeek, today.endOfWeek(firstDayOfWeek))
                DateRange.LAST_2WEEKS -> StatsRange(mode, thisWeek.minusWeeks(1), today.endOfWeek(firstDayOfWeek))
                DateRange.LAST_4WEEKS -> StatsRange(mode, thisWeek.minusWeeks(3), today.endOfWeek(firstDayOfWeek))
                DateRange.LAST_MONTH -> StatsRange(mode, thisMonth, today.endOfMonth())
                DateRange.LAST_3MONTHS -> StatsRange(mode, thisMonth.minusMonths(2), today.endOfMonth())
                DateRange.LAST_6MONTHS -> StatsRange(mode, thisMonth.minusMonths(5), today.endOfMonth())
            }
        }
    }
}

/**
 * The range whose stored code is [code]; an unknown code gives the last 15 days.
 */
fun dateRangeOf(code: Int): DateRange =
    DateRange.values().firstOrNull { it.code == code } ?: DateRange.LAST_15DAYS
