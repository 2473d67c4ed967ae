/*
 * Decides whether a reminder or repeating task applies on a given day. Both getValidity overloads
 * run the same ordered checks (invalid mode, expiry, start date in the future, start date today)
 * and otherwise hand metadata, startDate and today to one of four per-recurrence helpers; the
 * ReminderModel version also rejects disabled reminders. Each result is a ReminderValidity with a
 * valid flag and a reason text. The getValidityForDay wrappers evaluate a calendar date at the
 * current clock time. Monthly checks run dayOfMonthValidity for each configured day and stop at
 * the first valid one.
 */
package com.galnezo.reminderlist.features.reminders

import com.galnezo.reminderlist.features.calendar.yearday.YearDay
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.dateTimeAt
import com.galnezo.reminderlist.util.isLeapYear
import com.galnezo.reminderlist.util.monthsBetween
import com.galnezo.reminderlist.util.startOfWeek
import com.galnezo.reminderlist.util.weeksBetween
import com.galnezo.reminderlist.util.yearsBetween
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Branch order matters: the first matching condition wins, so a disabled or expired reminder is
 * rejected before its start date is looked at, and any reminder is valid on its start date
 * whatever its metadata says.
 */
fun ReminderModel.getValidity(now: ZonedDateTime): ReminderValidity = when {
    repeatMode == Recurrence.INVALID -> ReminderValidity(false, "invalid repeat mode")
    !enabled -> ReminderValidity(false, "reminder is disabled")
    endTimestamp != null && now > endTimestamp -> ReminderValidity(false, "reminder is expired")
    startDate > now.toLocalDate() -> ReminderValidity(false, "reminder has not started")
    startDate == now.toLocalDate() -> ReminderValidity(true, "reminder starts today")
    else -> {
        var today = now.toLocalDate()
        when (repeatMode) {
            Recurrence.INVALID -> ReminderValidity(false, "invalid repeat mode")
            Recurrence.DAILY -> {
                dailyValidity(metadata, startDate, today)
            }
            Recurrence.WEEKLY -> {
                weeklyValidity(metadata, startDate, today)
            }
            Recurrence.MONTHLY -> {
                monthlyValidity(metadata, startDate, today)
            }
            Recurrence.YEARLY -> {
                yearlyValidity(metadata, startDate, today)
            }
        }
    }
}

/**
 * Same sequence as the ReminderModel version but with no enabled check, so only mode, endTimestamp
 * and dates can reject a repeating task.
 */
fun RepeatingTask2.getValidity(now: ZonedDateTime): ReminderValidity = when {
    repeatMode == Recurrence.INVALID -> ReminderValidity(false, "invalid repeat mode")
    endTimestamp != null && now > endTimestamp -> ReminderValidity(false, "repeating task is expired")
    startDate > now.toLocalDate() -> ReminderValidity(false, "repeating task has not started")
    startDate == now.toLocalDate() -> ReminderValidity(true, "Repeating task starts today")
    else -> {
        var today = now.toLocalDate()
        when (repeatMode) {
            Recurrence.INVALID -> ReminderValidity(false, "invalid repeat mode")
            Recurrence.DAILY -> {
                dailyValidity(metadata, startDate, today)
            }
            Recurrence.WEEKLY -> {
                weeklyValidity(metadata, startDate, today)
            }
            Recurrence.MONTHLY -> {
                monthlyValidity(metadata, startDate, today)
            }
            Recurrence.YEARLY -> {
                yearlyValidity(metadata, startDate, today)
            }
        }
    }
}

/**
 * An interval of zero or less means every day. Otherwise the day count from startDate must be a
 * multiple of interval: with interval 3, days 3 and 6 after the start pass and day 4 is skipped. A
 * negative count is treated as a start date in the future.
 */
private fun dailyValidity(metadata: ReminderMetadata, startDate: LocalDate, today: LocalDate): ReminderValidity {
    return if (metadata.interval <= 0) {
        ReminderValidity(true)
    } else {
        val daysDiff = today.daysBetween(startDate).toInt()
        when {
            daysDiff < 0 -> ReminderValidity(false, "start date is in the future")
            daysDiff == 0 -> ReminderValidity(true, "start date is today")
            daysDiff % metadata.interval == 0 -> ReminderValidity(true, "start date is today")
            else -> ReminderValidity(false, "day is skipped")
        }
    }
}

/**
 * Validity for a whole day is taken at the single instant date.dateTimeAt(LocalTime.now()); the
 * endTimestamp check compares against that instant only.
 */
fun ReminderModel.getValidityForDay(date: LocalDate): ReminderValidity {
    return getValidity(date.dateTimeAt(LocalTime.now()))
}

fun RepeatingTask2.getValidityForDay(date: LocalDate): ReminderValidity {
    return getValidity(date.dateTimeAt(LocalTime.now()))
}

private fun monthlyValidity(
    metadata: ReminderMetadata,
    startDate: LocalDate,
    today: LocalDate
): ReminderValidity {
    return when {
        startDate > today -> ReminderValidity(false, "Start date is in future")
        else -> {
            // An interval of 1 or less skips no months and goes straight to the day-of-month
            // check.
            if (metadata.interval > 1) {
                // Both dates pass through withDayOfMonth(1) before counting. Example: interval 2 accepts
                // separations 0, 2 and 4 and skips 1 and 3.
                val monthSeparation = today.withDayOfMonth(1).monthsBetween(startDate.withDayOfMonth(1)).toInt()
                if (monthSeparation % metadata.interval != 0) {
                    ReminderValidity(false, "The month is skipped")
                } else {
                    // Lazy sequence: days are checked in list order and the first valid result is
                    // returned; an empty daysOfMonth list, or no match, yields the fallback.
                    metadata.daysOfMonth.asSequence()
                        .map { metadataDay ->
                            dayOfMonthValidity(
                                metadataDay,
                                today
                            )
                        }
                        .firstOrNull { validity -> validity.valid }
                        ?: ReminderValidity(false, "Monthly reminder is not valid today")
                }
            } else {
                metadata.daysOfMonth.asSequence()
                    .map { metadataDay ->
                        dayOfMonthValidity(
                            metadataDay,
                            today
                        )
                    }
                    .firstOrNull { validity -> validity.valid }
                    ?: ReminderValidity(false, "Monthly reminder is not valid today")
            }
        }
    }
}

private fun weeklyValidity(
    metadata: ReminderMetadata,
    startDate: LocalDate,
    today: LocalDate
): ReminderValidity {
    // weekly holds seven flags indexed by ISO day-of-week minus one, so index 0 is Monday
    // regardless of weekStartsAt; only a flag equal to 1 marks the day as active.
    val week = metadata.weekly
    val todayWeekDay = today.dayOfWeek.value
    return when {
        week.size != 7 -> ReminderValidity(false, "Invalid Weekly metadata")
        startDate > today -> ReminderValidity(false, "Start Date is in the future")
        week[todayWeekDay - 1] == 1 -> {
            if (metadata.interval <= 1) ReminderValidity(true) else {
                // Both dates are first moved to the start of their week using weekStartsAt, so the
                // distance counts whole calendar weeks: with interval 2, weeks 2 and 4 after the
                // start week are valid and week 1 is skipped.
                val weekStart = today.startOfWeek(metadata.weekStartsAt)
                val sWeekStart = startDate.startOfWeek(metadata.weekStartsAt)
                val weeksDistance = weekStart.weeksBetween(sWeekStart).toInt()
                when {
                    weeksDistance < 0 -> ReminderValidity(false, "Start Date is in the future")
                    weeksDistance == 0 -> ReminderValidity(true)
                    weeksDistance % metadata.interval == 0 -> ReminderValidity(true)
                    else -> ReminderValidity(false, "Week is skipped")
                }
            }
        }
        else -> {
            ReminderValidity(false, "Weekly reminder is not valid today")
        }
    }
}

private fun yearlyValidity(metadata: ReminderMetadata, startDate: LocalDate, today: LocalDate): ReminderValidity {
    return when {
        startDate > today -> ReminderValidity(false, "Start date is in future")
        startDate == today -> ReminderValidity(true, "Start date is today")
        else -> {
            if (metadata.interval > 1) {
                // Unlike the monthly case, the raw dates are compared here rather than aligned
                // ones. Example: with interval 2, matching days 2 and 4 years after the start pass
                // and those 1 or 3 years after are skipped.
                val yearSplits = today.yearsBetween(startDate).toInt()
                if (yearSplits % metadata.interval != 0) {
                    ReminderValidity(false, "Year is skipped")
                } else {
                    // YearDay is built from month and day only, so the match ignores the year; a
                    // matching entry makes the day valid.
                    val yearDay = YearDay(today.monthValue, today.dayOfMonth)
                    if (metadata.daysOfYear.contains(yearDay)) {
                        ReminderValidity(true)
                    } else {
                        if (yearDay.month == 2 && yearDay.day == 28 &&
                            !today.isLeapYear &&
                            metadata.daysOfYear.contains(YearDay(2, 29))
                        ) {
                            // In non-leap years a 29 Feb entry is honoured on 28 Feb
                            ReminderValidity(true, "Yearly reminder is not valid today but contains 29 Feb and this is not a leap year.")
                        } else {
                            ReminderValidity(false, "Yearly reminder is not valid today")
                        }
                    }
                }
            } else {
                // Interval 1 or less: every year is checked directly against daysOfYear, with the
                // same 29 Feb fallback as above.
                val yearDay = YearDay(today.monthValue, today.dayOfMonth)
                if (metadata.daysOfYear.contains(yearDay)) {
                    ReminderValidity(true)
                } else {
                    if (yearDay.month == 2 && yearDay.day == 28 &&
                        !today.isLeapYear &&
                        metadata.daysOfYear.contains(YearDay(2, 29))
                    ) {
                        // In non-leap years a 29 Feb entry is honoured on 28 Feb
                        ReminderValidity(true, "Yearly reminder is not valid today but contains 29 Feb and this is not a leap year.")
                    } else {
                        ReminderValidity(false, "Yearly reminder is not valid today")
                    }
                }
            }
        }
    }
}

private fun dayOfMonthValidity(metadataDay: Int, today: LocalDate):
        ReminderValidity {
    // Entries outside 1..31 never match.
    return if (metadataDay <= 0 || metadataDay > 31) {
        ReminderValidity(false, "Invalid day for monthly reminder: $metadataDay")
    } else {
        // endDay is the length of today's month, so in a 28-day February the entries 29, 30 and 31
        // all fire on the 28th.
        val isLeap = isLeapYear(today.year)
        val endDay = today.month.length(isLeap)
        if (metadataDay == today.dayOfMonth) {
            ReminderValidity(true)
        } else {
            // Example: if endDay is 30, an entry of 31 fires when today.dayOfMonth is 30, so short months
            // still get that reminder on their last day.
            if (today.dayOfMonth == endDay && metadataDay > endDay) {
                ReminderValidity(true, "Monthly reminder is not valid today but the month is ending.")
            } else {
                ReminderValidity(false, "Monthly reminder is not valid today")
            }
        }
    }
}
