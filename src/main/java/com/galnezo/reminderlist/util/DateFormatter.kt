package com.galnezo.reminderlist.util

import android.content.Context
import android.text.format.DateFormat
import com.galnezo.reminderlist.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.temporal.TemporalAccessor
import java.util.Locale

/**
 * Date and time labels in the app's locale. Times follow the device's 12/24-hour setting when the
 * formatter was made from a context, otherwise the locale's short time style.
 */
class DateFormatter(private val locale: Locale, private val timePattern: String?) {

    companion object {
        private var shared: DateFormatter? = null

        /** The shared formatter; set from the running activity, else built for the default locale. */
        @JvmStatic
        fun getInstance(): DateFormatter =
            shared ?: DateFormatter(Locale.getDefault(), null).also { shared = it }

        /** Rebuilds the shared formatter, e.g. after the language or the clock setting changed. */
        @JvmStatic
        fun setInstance(context: Context) {
            shared = create(context)
        }

        @JvmStatic
        fun create(context: Context): DateFormatter =
            DateFormatter(context.getLocale(), formatPattern(context))

        /** The time pattern of the device's clock setting: "HH:mm" or "h:mm a". */
        @JvmStatic
        fun formatPattern(context: Context): String =
            if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
    }

    private fun pattern(pattern: String) = DateTimeFormatter.ofPattern(pattern, locale)

    private val time = timePattern?.let { pattern(it) }
        ?: DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale)
    private val monthDay = pattern("MMM d")
    private val dayOfMonth = pattern("d")
    private val shortDate = pattern("MMM d, yyyy")
    private val fullDate = pattern("MMMM d, yyyy")
    private val weekdayDate = pattern("EEE, MMM d")
    private val shortWeekday = pattern("EEE")
    private val fullWeekday = pattern("EEEE")
    private val shortMonth = pattern("MMM")
    private val fullMonth = pattern("MMMM")
    private val shortMonthYear = pattern("MMM yyyy")
    private val monthYear = pattern("MMMM yyyy")

    fun formatTime(time: TemporalAccessor): String = this.time.format(time)

    fun formatLocalTime(time: LocalTime): String = this.time.format(time)

    fun formatMonthDay(date: TemporalAccessor): String = monthDay.format(date)

    fun formatDayOfMonth(date: TemporalAccessor): String = dayOfMonth.format(date)

    fun formatShortDate(date: TemporalAccessor): String = shortDate.format(date)

    fun formatFullDate(date: TemporalAccessor): String = fullDate.format(date)

    fun formatWeekdayDate(date: TemporalAccessor): String = weekdayDate.format(date)

    fun formatShortWeekday(day: TemporalAccessor): String = shortWeekday.format(day)

    fun formatFullWeekday(day: TemporalAccessor): String = fullWeekday.format(day)

    fun formatShortMonth(date: TemporalAccessor): String = shortMonth.format(date)

    fun formatFullMonth(month: TemporalAccessor): String = fullMonth.format(month)

    fun formatShortMonthYear(date: TemporalAccessor): String = shortMonthYear.format(date)

    fun formatMonthYear(date: TemporalAccessor): String = monthYear.format(date)

    /** "Today" or "Tomorrow" for those days, the weekday and date for any other. */
    fun formatRelativeDate(context: Context, date: LocalDate): String {
        val today = LocalDate.now()
        return when (date) {
            today -> context.getString(R.string.generic_today)
            today.plusDays(1) -> context.getString(R.string.generic_tomorrow)
            else -> formatWeekdayDate(date)
        }
    }
}
