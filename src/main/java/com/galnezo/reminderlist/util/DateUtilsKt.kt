/*
 * Extension helpers over ThreeTen date and time types. They turn epoch seconds into zoned dates
 * and count whole units between values. They also snap times to hours and find month, year and
 * week bounds, and they format relative ages and narrow weekday names. All are stateless except
 * getWeekStart, which reads a stored preference; startOfWeek, endOfWeek and wholeWeek take the
 * week start it returns.
 */
package com.galnezo.reminderlist.util

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.chrono.IsoChronology
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.ChronoField
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.Temporal
import org.threeten.bp.temporal.WeekFields
import java.util.Locale

/**
 * Converts epoch seconds to the calendar date in zoneId, so the same value can fall on different
 * dates in different zones.
 */
fun Long.localDateFromInstant(zoneId: ZoneId = ZoneId.systemDefault()): LocalDate =
    zonedDateTimeFromInstant(zoneId).toLocalDate()

/** Treats this value as epoch seconds in [zoneId], dropping any nanoseconds. */
fun Long.zonedDateTimeFromInstant(zoneId: ZoneId = ZoneId.systemDefault()): ZonedDateTime =
    ZonedDateTime.now(zoneId).with(ChronoField.INSTANT_SECONDS, this).withNano(0)

/**
 * Seconds since local midnight, from 0 to 86399.
 */
fun ZonedDateTime.secondsOfDay(): Int = get(ChronoField.SECOND_OF_DAY)
fun ZonedDateTime.secondsInDouble(): Double = toEpochSecond().toDouble()

fun LocalTime.toMinuteOfDay() = (this.hour * 60) + this.minute
/**
 * Reverses toMinuteOfDay, with hours wrapping by % 24, so 1500 gives 01:00; negative input gives a
 * negative minute, which LocalTime.of rejects.
 */
fun minuteOfDayToTime(minuteOfDay: Int): LocalTime =
    LocalTime.of((minuteOfDay / 60) % 24, minuteOfDay % 60)

/** Create a ZonedDateTime from LocalDate & LocalTime */
fun LocalDate.toZonedDateTime(time: LocalTime, zoneId: ZoneId = ZoneId.systemDefault()) =
    ZonedDateTime.of(this, time, zoneId)

fun LocalDateTime.toZonedDateTime(zoneId: ZoneId = ZoneId.systemDefault()) =
    ZonedDateTime.of(this, zoneId)

/**
 * Each between helper counts whole units from past to this, truncated, and is negative when past
 * is later; Jan 31 to Feb 28 is 0 months.
 */
fun LocalDate.daysBetween(past: LocalDate) = ChronoUnit.DAYS.between(past, this)
fun LocalDate.weeksBetween(past: LocalDate) = ChronoUnit.WEEKS.between(past, this)
fun LocalDate.monthsBetween(past: LocalDate) = ChronoUnit.MONTHS.between(past, this)
fun LocalDate.yearsBetween(past: LocalDate) = ChronoUnit.YEARS.between(past, this)

fun Temporal.hoursBetween(past: Temporal) = ChronoUnit.HOURS.between(past, this)
fun Temporal.minutesBetween(past: Temporal) = ChronoUnit.MINUTES.between(past, this)
fun Temporal.secondsBetween(past: Temporal) = ChronoUnit.SECONDS.between(past, this)

/**
 * Rounds up to the next whole hour unless the minute is already 0, so 23:10 gives 00:00; seconds
 * are not checked, so 10:00:30 comes back as is.
 */
fun LocalTime.nextHour(): LocalTime = if(minute == 0) {
    this
} else {
    LocalTime.of((hour + 1) % 24, 0, 0)
}

/**
 * Rounds to the closest hour with half past going up: 10:30 gives 11:00 and 23:45 wraps to 00:00;
 * nanoseconds are kept.
 */
fun LocalTime.nearestHour(): LocalTime {
    val t = if(minute>=30) this.plusHours(1) else this
    return t.withMinute(0).withSecond(0)
}

fun LocalTime.equalsWithoutMillis(other: LocalTime) =
    hour == other.hour && minute == other.minute && second == other.second

/**
 * Copies hour, minute and second from time but keeps the date, zone and nanoseconds of this value.
 */
fun ZonedDateTime.withSecondsOfDay(time: LocalTime): ZonedDateTime =
    withHour(time.hour).withMinute(time.minute).withSecond(time.second)

fun isLeapYear(year: Int): Boolean = IsoChronology.INSTANCE.isLeapYear(year.toLong())

/**
 * Month length depends on the leap flag, so February 2024 ends on the 29th.
 */
fun LocalDate.endOfMonth(): LocalDate = withDayOfMonth(month.length(isLeapYear(year)))

fun ZonedDateTime.contextualDifference(context: Context, past: ZonedDateTime): String {
    // Truncated hours; under one hour it falls back to minutes, and under 20 minutes it reads as
    // just now.
    val hours = this.hoursBetween(past)

    return when {
        hours < 1 -> {
            val minutes = this.minutesBetween(past)
            if (minutes < 20) context.getString(R.string.time_diff_just_now)
            else context.getString(R.string.time_diff_mins_ago, minutes)
        }
        hours < 24 -> {
            context.getString(R.string.time_diff_hours_ago, hours)
        }
        hours < 48 -> {
            context.getString(R.string.time_diff_1_day_ago)
        }
        else -> {
            // Whole days from truncated hours, so 73 hours gives 3.
            context.getString(R.string.time_diff_days_ago, hours / 24)
        }
    }
}

/**
 * Fetches the typical start of the week.
 *
 * @param[locale] Locale.
 *
 * @return[DayOfWeek] Start of the week.
 * */
fun Context.getWeekStart(locale: Locale = getLocale()): DayOfWeek {
    /* Fetch the first day of the week from preferences */
    val weekStarts = SettingsPreferences.settings.getInt(
        "week_starts_on",
        0
    )

    /* Fetch the user's default */
    if (weekStarts !in 1..7)
        // Any stored value outside 1..7, including the default, falls back to the locale's first
        // day of the week.
        return WeekFields.of(locale).firstDayOfWeek

    return DayOfWeek.of(weekStarts)
}

fun LocalDate.startOfMonth(): LocalDate = this.withDayOfMonth(1)

fun LocalDate.startOfYear(): LocalDate = this.withDayOfYear(1)

/**
 * Finds the typical start of the week in reference to this date.
 *
 * @return[LocalDate] start of the week.
 * */
fun LocalDate.startOfWeek(weekStartsAt: DayOfWeek): LocalDate =
    this.minusDays(
        when {
            // Steps back to the latest weekStartsAt on or before this date: Thursday (4) with a
            // Saturday (6) start goes 7 - 2 = 5 days back.
            dayOfWeek.value > weekStartsAt.value ->
                (dayOfWeek.value - weekStartsAt.value).toLong()
            dayOfWeek.value < weekStartsAt.value -> // Monday (1) < Saturday (6)
                (7 - (weekStartsAt.value - dayOfWeek.value)).toLong()
            else ->
                0
        }
    )

/**
 * Finds the typical end of the week in reference to this date.
 *
 * @return[LocalDate] end of the week.
 * */
fun LocalDate.endOfWeek(weekStartsAt: DayOfWeek): LocalDate {
    // The week ends the day before it starts, so a Monday start ends on Sunday (7).
    val end = if (weekStartsAt.value == 1) 7 else weekStartsAt.value - 1

    return this.plusDays(
        when {
            // Moves forward to the next end day: with end Friday (5), Saturday (6) moves 5 + 7 - 6
            // = 6 days to the next Friday.
            dayOfWeek.value > end ->
                end + 7 - dayOfWeek.value
            dayOfWeek.value < end -> // Monday (1) < Saturday (6)
                end - dayOfWeek.value
            else ->
                0
        }.toLong()
    )
}

/**
 * Finds the dates within the same week as
 * this date using the correct [weekStartsAt].
 */
fun LocalDate.wholeWeek(weekStartsAt: DayOfWeek): List<LocalDate> {
    val start = this.startOfWeek(weekStartsAt)
    // Seven consecutive dates from the week start, so the list always runs start to end in order.
    return (0L..6L).map { start.plusDays(it) }
}

/**
 * Uses today's date from the system clock and default zone.
 */
fun thisWeek(weekStartsAt: DayOfWeek) = LocalDate.now().wholeWeek(weekStartsAt)

/** Finds the latest ZonedDateTime. */
fun List<ZonedDateTime?>.max(): ZonedDateTime = filterNotNull().sorted().last()

/**
 * Returns t1 when both are equal.
 */
fun maxTime(t1: LocalTime, t2: LocalTime): LocalTime =
    if (t2 > t1) t2 else t1

/**
 * Each array is indexed by DayOfWeek.value - 1, so entries run Monday through Sunday.
 */
private val HEBREW_DAY_LETTERS = arrayOf("ב", "ג", "ד", "ה", "ו", "ש", "א")
private val CHINESE_DAY_NUMERALS = arrayOf("一", "二", "三", "四", "五", "六", "日")
private val VIETNAMESE_DAY_LETTERS = arrayOf("h", "b", "t", "n", "s", "b", "n")

/** Get textual day of week based on locale using the narrow form */
fun DayOfWeek.narrowDisplayName(locale: Locale): String = when {
    // Only the iw code is matched here; these three languages get fixed arrays instead of the
    // formatter's narrow standalone text.
    locale.language == "iw" -> HEBREW_DAY_LETTERS[this.value - 1]
    locale.language.startsWith("zh") -> CHINESE_DAY_NUMERALS[this.value - 1]
    locale.language.startsWith("vi") -> VIETNAMESE_DAY_LETTERS[this.value - 1]
    else -> getDisplayName(TextStyle.NARROW_STANDALONE, locale)
}
