/*
 * Builds the readable summary of a reminder's recurrence and end date from Android string
 * resources and the shared DateFormatter. ReminderModel.getDisplayText passes the model's
 * repeatMode to ReminderMetadata.getDisplayText. That function picks one string per Recurrence,
 * and uses the "with interval" variant only when interval is above 1. Weekly flags of the wrong
 * length, empty month or year days and INVALID all produce an empty string.
 */
package com.galnezo.reminderlist.features.reminders

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.calendar.yearday.toPhrase
import com.galnezo.reminderlist.util.DateFormatter
import org.threeten.bp.DayOfWeek
import org.threeten.bp.ZonedDateTime

fun ReminderModel.getDisplayText(context: Context): CharSequence {
    return metadata.getDisplayText(context, repeatMode)
}

fun ReminderMetadata.getDisplayText(context: Context, mode: Recurrence): String {
    return when (mode) {
        // An interval of 0 or below is treated like 1, so only values of 2 or more are passed into
        // the interval string.
        Recurrence.DAILY -> if (interval <= 1) {
            context.getString(R.string.reminder_mode_daily_display_text)
        } else {
            context.getString(R.string.reminder_mode_daily_display_text_with_interval, interval)
        }

        Recurrence.WEEKLY -> {
            // weekly holds one 0/1 flag per day of the week
            if (weekly.size != 7) return ""

            val set = mutableListOf<DayOfWeek>()
            // Index i maps to DayOfWeek.of(i + 1), so index 0 is Monday and index 6 is Sunday
            // whatever weekStartsAt is. Only the value 1 marks a day. For example, [1,0,1,0,0,0,0]
            // lists Monday and Wednesday. If no flag is set, the string is still built with an
            // empty day list.
            weekly.indices.forEach {
                if (weekly[it] == 1) {
                    set.add(DayOfWeek.of(it + 1))
                }
            }

            if (interval <= 1) {
                context.getString(
                    R.string.reminder_mode_weekly_display_text,
                    set.joinToString(", ") { DateFormatter.getInstance().formatShortWeekday(it) }
                )
            } else {
                context.getString(
                    R.string.reminder_mode_weekly_display_text_with_interval,
                    set.joinToString(", ") { DateFormatter.getInstance().formatShortWeekday(it) },
                    interval
                )
            }
        }

        Recurrence.MONTHLY -> {
            if (daysOfMonth.isEmpty()) {
                ""
            } else if (interval <= 1) {
                context.getString(
                    R.string.reminder_mode_monthly_display_text,
                    daysOfMonth.toList().joinToString(", ")
                )
            } else {
                context.getString(
                    R.string.reminder_mode_monthly_display_text_with_interval,
                    daysOfMonth.toList().joinToString(", "),
                    interval
                )
            }
        }

        Recurrence.YEARLY -> {
            if (daysOfYear.isEmpty()) {
                ""
            } else if (interval <= 1) {
                context.getString(
                    R.string.reminder_mode_yearly_display_text,
                    daysOfYear.toPhrase(DateFormatter.getInstance())
                )
            } else {
                context.getString(
                    R.string.reminder_mode_yearly_display_text_with_interval,
                    daysOfYear.toPhrase(DateFormatter.getInstance()),
                    interval
                )
            }
        }

        Recurrence.INVALID -> ""
    }
}

fun ReminderModel.getEndTimeText(context: Context): String {
    // A reminder without an end timestamp yields an empty string.
    return endTimestamp?.getEndTimeText(context) ?: ""
}

fun ZonedDateTime.getEndTimeText(context: Context): String {
    return context.getString(
        R.string.generic_until_date,
        DateFormatter.getInstance().formatFullDate(this)
    )
}
