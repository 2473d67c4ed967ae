/*
 * Turns a count of overdue days into a localized overdue label. It picks days, weeks, months or a
 * year by size and returns an empty string for zero or less.
 */
package com.galnezo.reminderlist.features.note.daterange

import android.content.Context
import com.galnezo.reminderlist.R

object OverdueFormatter {
    fun formatOverdue(context: Context, overdue: Int): String {
        return when {
            overdue <= 0 -> ""
            overdue == 1 -> context.getString(R.string.x_overdue, context.getString(R.string.one_day))
            overdue <= 15 -> context.getString(R.string.x_overdue, context.getString(R.string.generic_days, overdue))
            // Integer division: 20 days gives 2 weeks, and 100 days gives 3 months.
            overdue <= 60 -> context.getString(R.string.x_overdue, context.getString(R.string.x_weeks, overdue / 7))
            overdue <= 365 -> context.getString(R.string.x_overdue, context.getString(R.string.x_months, overdue / 30))
            else -> context.getString(R.string.x_overdue, context.getString(R.string.reminder_mode_year))
        }
    }
}
