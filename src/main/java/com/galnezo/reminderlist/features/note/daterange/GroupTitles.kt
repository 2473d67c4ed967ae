/*
 * Maps a PlannedRange to its localized group heading. It uses fixed strings for the last seven
 * days, one week, one month and one year, and a count derived from the range's days otherwise.
 */
package com.galnezo.reminderlist.features.note.daterange

import android.content.Context
import com.galnezo.reminderlist.R

fun PlannedRange.title(context: Context): String {
    return when (this) {
        PlannedRange.LAST_7_DAYS -> context.getString(R.string.last_x_days, 7)
        PlannedRange.WEEK_1 -> context.getString(R.string.one_week)
        PlannedRange.WEEK_2, PlannedRange.WEEK_3, PlannedRange.WEEK_4 -> context.getString(R.string.x_weeks, days / 7 - 1)
        PlannedRange.MONTH_1 -> context.getString(R.string.one_month)
        PlannedRange.YEAR_1 -> context.getString(R.string.reminder_mode_year)
        else -> context.getString(R.string.x_months, days / 30 - 1)
    }
}
