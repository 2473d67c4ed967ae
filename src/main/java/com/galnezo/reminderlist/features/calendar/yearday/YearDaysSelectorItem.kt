/*
 * Defines the two kinds of grid entries for the year-day picker: month headers and day cells. Each
 * entry carries a viewType, which YearDaySelector also uses as its grid span, and a label to
 * display. buildItems lays out every month as a header followed by its days. Value equality on
 * MonthDate lets selection sets match cells by month and day.
 */
package com.galnezo.reminderlist.features.calendar.yearday

import com.galnezo.reminderlist.util.DateFormatter

sealed class YearDaysSelectorItem(
        val viewType: Int,
        val label: String
) {
    /**
     * Has viewType 1, so it takes one span of the seven-column grid, and its label is the day
     * number, for example "5".
     */
    class MonthDate(
            val month: Int,
            val day: Int
    ) : YearDaysSelectorItem(1, day.toString()) {
        override fun toString() = "MonthDate(month=$month, day=$day)"
        override fun equals(other: Any?) = when {
            this === other -> true
            other is MonthDate && month == other.month && day == other.day -> true
            else -> false
        }

        /**
         * This agrees with equals and is distinct for every valid date because day lies between 1
         * and 31.
         */
        override fun hashCode() = 31 * month + day
    }

    /**
     * Has viewType 7, so it fills a whole row, and days is set from maxLength, which gives
     * February 29.
     */
    class Month(
            name: String,
            val num: Int,
            val days: Int
    ) : YearDaysSelectorItem(7, name) {
        override fun toString() = "Month(name=$label, num=$num, days=$days)"
        override fun equals(other: Any?) = when {
            this === other -> true
            other is Month && label == other.label && num == other.num && days == other.days -> true
            else -> false
        }

        override fun hashCode() = (label.hashCode() * 31 + num) * 31 + days
    }

    companion object {
        /**
         * The order is one month header followed by its days 1 to days, for each month in
         * org.threeten.bp.Month.values() order. scrollToDate computes positions from this layout.
         */
        fun buildItems(formatter: DateFormatter): List<YearDaysSelectorItem> {
            // The fold appends each header and its days 1..days to the running list, keeping the
            // month order that scrollToDate relies on.
            return org.threeten.bp.Month.values()
                    .map { month -> Month(formatter.formatFullMonth(month), month.value, month.maxLength()) }
                    .fold<Month, List<YearDaysSelectorItem>>(emptyList()) { items, month ->
                        val daysOfMonth = mutableListOf<YearDaysSelectorItem>().apply {
                            add(month)
                            (1..month.days).forEach { day ->
                                add(MonthDate(month.num, day))
                            }
                        }
                        items + daysOfMonth
                    }
        }
    }
}
