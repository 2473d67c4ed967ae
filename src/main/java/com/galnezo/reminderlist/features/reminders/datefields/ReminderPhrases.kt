/*
 * Builds localized labels for a reminder. BEFORE offsets read as a span before the scheduled time,
 * and ON_THE_DAY values read as a clock time of day.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.formatDate
import org.threeten.bp.LocalTime

object ReminderPhrases {
    private fun minutesPhrase(context: Context, minutes: Int): String {
        return when {
            minutes < 0 -> "d invalid"
            minutes == 0 -> context.getString(R.string.note_reminder_suggest_scheduled_time)
            minutes < 60 -> context.getString(R.string.x_mins_before, minutes)
            minutes == 60 -> context.getString(R.string.note_reminder_suggest_1_hour_before)
            // Below a day, whole hours use the hours-only string: 240 gives 4 hours, while 90
            // gives 1 hour 30 minutes.
            minutes < 1440 -> {
                val mins = minutes % 60
                if (mins == 0) context.getString(R.string.x_hours_before, minutes / 60)
                else context.getString(R.string.x_hours_y_mins_before, minutes / 60, mins)
            }
            else -> {
                // Splits into days, hours and minutes. For example, 1530 gives 1 day, a 90-minute
                // remainder, so 1 hour, and then 30 minutes. Exactly 1440 uses the singular day
                // string.
                val days = minutes / (60 * 24)
                val hours = (minutes - days * (60 * 24)) / 60
                val mins = minutes - days * (60 * 24) - hours * 60
                when {
                    hours == 0 && mins == 0 -> if (days == 1) context.getString(R.string.x1_day_before) else context.getString(R.string.x_days_before, days)
                    days == 0 -> context.getString(R.string.x_hours_y_mins_before, hours, mins)
                    mins == 0 -> context.getString(R.string.x_days_y_hours_before, days, hours)
                    else -> context.getString(R.string.x_days_y_hours_z_minutes_before, days, hours, mins)
                }
            }
        }
    }

    fun phrase(context: Context, relation: ReminderTiming, minutes: Int, showOnTheDayLabel: Boolean = false): String = when (relation) {
        ReminderTiming.BEFORE -> minutesPhrase(context, minutes)
        ReminderTiming.ON_THE_DAY -> {
            // ON_THE_DAY minutes count from midnight, and the % 24 wraps a day or more back into
            // one day: 1500 gives 25 % 24 = 1 and 0 minutes, so 01:00.
            val time = LocalTime.of(minutes / 60 % 24, minutes % 60)
            // The on-the-day label is appended only when requested; toSimplePhrase requests it.
            formatDate(time) + if (showOnTheDayLabel) " (${context.getString(R.string.reminder_on_the_day)})" else ""
        }
    }
}
