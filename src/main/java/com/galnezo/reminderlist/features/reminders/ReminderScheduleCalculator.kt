/*
 * Works out when a reminder should next fire from the current time. The entry point first moves
 * the current time to the reminder's time of day. It then passes that date to a daily, weekly,
 * monthly or yearly search driven by the reminder's metadata, and joins the date found to the
 * aligned time. Each search returns the start date while the current date is not past it. The
 * weekly, monthly and yearly searches give up with null after 14 steps.
 */
package com.galnezo.reminderlist.features.reminders

import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.monthsBetween
import com.galnezo.reminderlist.util.startOfMonth
import com.galnezo.reminderlist.util.startOfWeek
import com.galnezo.reminderlist.util.startOfYear
import com.galnezo.reminderlist.util.weeksBetween
import com.galnezo.reminderlist.util.withTimeOfDay
import com.galnezo.reminderlist.util.yearsBetween
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.Month
import org.threeten.bp.MonthDay

/**
 * Null passes through when no date is found. Otherwise only the date part of the aligned time is
 * replaced, so the time of day set by alignTimeOfDay is kept.
 */
fun ReminderModel.calculateScheduledTimeWithInterval(currentTime: LocalDateTime): LocalDateTime? {
    val adjusted = alignTimeOfDay(currentTime)
    return metadata.calculateNextScheduledDate(repeatMode, startDate, adjusted.toLocalDate())
        ?.let { adjusted.with(it) }
}

fun ReminderMetadata.calculateNextScheduledDate(
    repeatMode: Recurrence,
    startDate: LocalDate,
    currentDate: LocalDate,
): LocalDate? {
    // INVALID yields null. So does a weekly search whose flags are not seven entries long, a
    // monthly or yearly search with nothing listed, or any bounded search that runs out of steps.
    return when (repeatMode) {
        Recurrence.DAILY -> nextDailyDate(this, startDate, currentDate)
        Recurrence.WEEKLY -> nextWeeklyDate(this, startDate, currentDate)
        Recurrence.MONTHLY -> nextMonthlyDate(this, startDate, currentDate)
        Recurrence.YEARLY -> nextYearlyDate(this, startDate, currentDate)
        Recurrence.INVALID -> null
    }
}

// Moves to the reminder's time of day, on the next day if that time has already passed.
private fun ReminderModel.alignTimeOfDay(currentTime: LocalDateTime): LocalDateTime {
    // A positive difference means the reminder's time is already behind the current time. For
    // example, 10:00 now and 09:00 set gives 3600, so the result is 09:00 tomorrow. Equal times
    // stay on today.
    val diff = currentTime.toLocalTime().toSecondOfDay() - secondsOfDay.toSecondOfDay()
    return currentTime
        .withTimeOfDay(secondsOfDay)
        .let { if (diff > 0) it.plusDays(1) else it }
}

private fun nextDailyDate(
    data: ReminderMetadata,
    startDate: LocalDate,
    currentDate: LocalDate,
): LocalDate {
    if (currentDate <= startDate) {
        return startDate
    }
    // Rounds up to the next multiple of interval from the start. If the day count is 4 and
    // interval is 3, the remainder 1 adds 2 days. A zero remainder, or an interval of 0 or less,
    // keeps the current date.
    return data.interval.takeIf { it > 0 }
        ?.let { interval ->
            (currentDate.daysBetween(startDate).toInt() % interval).takeIf { it != 0 }
                ?.let { currentDate.plusDays((interval - it).toLong()) }
        }
        ?: currentDate
}

private fun nextWeeklyDate(
    data: ReminderMetadata,
    startDate: LocalDate,
    currentDate: LocalDate
): LocalDate? {
    // The weekly flags are read by ISO day of week minus one, with Monday at index 0, so any other
    // size cannot be indexed.
    if (data.weekly.size != 7) {
        return null
    }
    if (currentDate <= startDate) {
        return startDate
    }

    val startWeekDate = startDate.startOfWeek(data.weekStartsAt)
    var remainingSearchDays = MAX_WEEKS_TO_SEARCH
    var tmpDate = currentDate

    // Every skipped week and every day examined spends one of the 14 steps. Weeks are counted
    // between week starts taken with weekStartsAt. Interval is raised to at least 1, so the modulo
    // never divides by zero.
    while (remainingSearchDays > 0) {
        val currentWeek = tmpDate.startOfWeek(data.weekStartsAt)
        val weeksDiff = currentWeek.weeksBetween(startWeekDate).toInt()
        if (weeksDiff % data.interval.coerceAtLeast(1) != 0) {
            val skipWeeks = data.interval.coerceAtLeast(1) - (weeksDiff % data.interval.coerceAtLeast(1))
            // Jumps to the first day of the next due week, and days are then checked in order from
            // there.
            tmpDate = currentWeek.plusWeeks(skipWeeks.toLong())
            remainingSearchDays--
            continue
        }
        remainingSearchDays--
        if (data.weekly[tmpDate.dayOfWeek.value - 1] == 1) {
            return tmpDate
        }
        tmpDate = tmpDate.plusDays(1)
    }
    return null
}

private fun nextMonthlyDate(
    data: ReminderMetadata,
    startDate: LocalDate,
    currentDate: LocalDate,
): LocalDate? {
    if (data.daysOfMonth.isEmpty()) {
        return null
    }

    if (currentDate <= startDate) {
        return startDate
    }

    val startMonthDate = startDate.startOfMonth()
    var remainingSearchMonths = MAX_MONTHS_TO_SEARCH
    var tmpDate = currentDate

    while (remainingSearchMonths > 0) {
        val currentMonth = tmpDate.startOfMonth()
        val monthDiff = currentMonth.monthsBetween(startMonthDate).toInt()
        if (monthDiff % data.interval.coerceAtLeast(1) != 0) {
            val skipMonths = data.interval.coerceAtLeast(1) - (monthDiff % data.interval.coerceAtLeast(1))
            tmpDate = currentMonth.plusMonths(skipMonths.toLong())
            remainingSearchMonths--
            continue
        }
        val dayOfMonth = tmpDate.dayOfMonth
        // Takes the earliest listed day at or after today, whatever order the days are stored in.
        val existingDayOfMonth = data.daysOfMonth.sorted().firstOrNull {
            it >= dayOfMonth
        }
        if (existingDayOfMonth != null) {
            // A listed day past the month's end is clamped to the last day. For example, 31 in
            // April gives the 30th.
            return tmpDate.withDayOfMonth(existingDayOfMonth.coerceAtMost(tmpDate.month.length(tmpDate.isLeapYear)))
        }
        // No listed day remains in this month, so the search restarts on the 1st of the next month
        // and the interval is checked again.
        tmpDate = currentMonth.plusMonths(1)
        remainingSearchMonths--
    }
    return null
}

private fun nextYearlyDate(
    data: ReminderMetadata,
    startDate: LocalDate,
    currentDate: LocalDate,
): LocalDate? {
    if (data.daysOfYear.isEmpty()) {
        return null
    }
    if (currentDate <= startDate) {
        return startDate
    }

    val startYear = startDate.startOfYear()
    val searchMonthDays = data.daysOfYear.map { yearDay ->
        MonthDay.of(yearDay.month, yearDay.day)
    }
    var remainingSearchYears = MAX_YEARS_TO_SEARCH
    var tmpDate = currentDate

    while (remainingSearchYears > 0) {
        val currentYear = tmpDate.startOfYear()
        val yearsDiff = currentYear.yearsBetween(startYear).toInt()
        if (yearsDiff % data.interval.coerceAtLeast(1) != 0) {
            val skipYears = data.interval.coerceAtLeast(1) - (yearsDiff % data.interval.coerceAtLeast(1))
            tmpDate = currentYear.plusYears(skipYears.toLong())
            remainingSearchYears--
            continue
        }
        val currentMonthDay = MonthDay.of(tmpDate.month, tmpDate.dayOfMonth)
        // The earliest listed month-day at or after today, whatever order they are stored in.
        val existingMonthDayOfYear = searchMonthDays
            .sorted()
            .filter { it >= currentMonthDay }
            .firstOrNull()
        if (existingMonthDayOfYear != null) {
            // February 29th falls back to the 28th in non-leap years
            if (existingMonthDayOfYear.month == Month.FEBRUARY &&
                existingMonthDayOfYear.dayOfMonth == 29 &&
                !tmpDate.isLeapYear
            ) {
                // The day is set to 28 before the month is changed, so setting February is valid
                // whatever month tmpDate is in.
                return tmpDate.withDayOfMonth(DAYS_IN_FEBRUARY_WITHOUT_LEAP_YEAR).withMonth(2)
            }
            return LocalDate.of(
                tmpDate.year,
                existingMonthDayOfYear.month,
                existingMonthDayOfYear.dayOfMonth,
            )
        }
        // For example, today is 10 March and only 5 January is listed. The search moves to 1
        // January of the next year and checks the interval again before matching.
        tmpDate = currentYear.plusYears(1L)
        remainingSearchYears--
    }
    return null
}

private const val MAX_WEEKS_TO_SEARCH = 14
private const val MAX_MONTHS_TO_SEARCH = 14
private const val MAX_YEARS_TO_SEARCH = 14
private const val DAYS_IN_FEBRUARY_WITHOUT_LEAP_YEAR = 28
