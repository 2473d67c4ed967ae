/*
 * Extension functions that turn a RelativeReminder into a concrete time, into the code form
 * RelativeTimeParser reads, and into display strings. BEFORE subtracts minutes from the base time.
 * ON_THE_DAY keeps the base date and sets the clock to the minutes past midnight.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.content.Context
import com.galnezo.reminderlist.util.DateFormatter
import org.threeten.bp.ZonedDateTime

fun RelativeReminder.getReminderTime(baseTime: ZonedDateTime): ZonedDateTime = when (relation) {
    ReminderTiming.BEFORE -> baseTime.minusMinutes(minutes)
    ReminderTiming.ON_THE_DAY -> {
        var minutes = minutes.toInt()
        // Offsets of a day or more wrap back into a single day
        while (minutes >= 1440) minutes -= 1440
        // For example, 1500 wraps to 60, giving 01:00 on the base date. Seconds and nanoseconds of
        // baseTime are left unchanged.
        baseTime.withHour(minutes / 60).withMinute(minutes % 60)
    }
}

/**
 * Produces letter, minutes, then "m", the shape RelativeTimeParser matches.
 */
fun RelativeReminder.toPattern(): String = "${relation.code}${minutes}m"

fun RelativeReminder.toPhrase(context: Context, baseTime: ZonedDateTime? = null, showDate: Boolean = false): String {
    val main = ReminderPhrases.phrase(context, relation, minutes.toInt())
    if (baseTime == null) return main

    // BEFORE always appends the resolved clock time, so 60 minutes before 10:00 appends 09:00.
    // ON_THE_DAY appends the month and day only when showDate is set.
    val suffix = when (relation) {
        ReminderTiming.ON_THE_DAY -> if (showDate) {
            val date = getReminderTime(baseTime).toLocalDate()
            " (" + DateFormatter.getInstance().formatMonthDay(date) + ")"
        } else ""
        ReminderTiming.BEFORE -> {
            val time = getReminderTime(baseTime).toLocalTime()
            " (" + DateFormatter.getInstance().formatTime(time) + ")"
        }
    }

    return "$main$suffix"
}

/**
 * No base time is passed here, so no suffix is added, and ON_THE_DAY phrases carry the on-the-day
 * label.
 */
fun RelativeReminder.toSimplePhrase(context: Context): String = ReminderPhrases.phrase(
    context,
    relation,
    minutes.toInt(),
    true
)
