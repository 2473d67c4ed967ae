/*
 * Wraps a due date, an optional time and the zoned instant built from them, and orders values by
 * that instant. The factories build it from a date and time, an epoch day plus seconds, epoch
 * millis or a zoned date-time, and a missing date or input yields null. Every factory sets
 * floating to false, so withTimestamp takes the fromTimestamp path for such values. Two
 * comparators sort null entries last in either direction.
 */
package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.util.toDateTime
import java.util.Comparator
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

data class Timestamp(
    val date: LocalDate,
    val time: LocalTime?,
    val timestamp: ZonedDateTime,
    val floating: Boolean
) : Comparable<Timestamp> {

    /**
     * Null entries sort after any non-null one, and non-null entries go earliest instant first.
     */
    private object DueTimestampAscending : Comparator<Timestamp?> {
        override fun compare(w1: Timestamp?, w2: Timestamp?): Int {
            return if (w1 == null && w2 == null) {
                0
            } else if (w1 == null) {
                1
            } else if (w2 == null) {
                -1
            } else {
                w1.timestamp.compareTo(w2.timestamp)
            }
        }
    }

    /**
     * Nulls still sort last here. The arguments are swapped instead of negating the ascending
     * result, so that only non-null entries are reversed.
     */
    private object DueTimestampDescending : Comparator<Timestamp?> {
        override fun compare(w1: Timestamp?, w2: Timestamp?): Int {
            return if (w1 == null && w2 == null) {
                0
            } else if (w1 == null) {
                1
            } else if (w2 == null) {
                -1
            } else {
                w2.timestamp.compareTo(w1.timestamp)
            }
        }
    }

    /**
     * Only the instant is compared. A null time and an explicit midnight on the same date
     * therefore compare as 0, while equals still tells them apart.
     */
    override fun compareTo(other: Timestamp) = timestamp.compareTo(other.timestamp)

    /**
     * A floating value is rebuilt from the local date and time in the system zone, dropping the
     * given zone. A non-floating value keeps the given date-time as is.
     */
    fun withTimestamp(timestamp: ZonedDateTime): Timestamp? = if (floating) of(
        timestamp.toLocalDate(), timestamp.toLocalTime()
    ) else fromTimestamp(timestamp)

    fun withTime(time: LocalTime?) = of(date, time)

    companion object DueTimestampFactory {

        private val ascending: Comparator<Timestamp?> = DueTimestampAscending
        private val descending: Comparator<Timestamp?> = DueTimestampDescending

        fun of(date: LocalDate?, time: LocalTime?): Timestamp? {
            if (date == null) return null
            // A missing time stays null in the time field, but the instant uses midnight in the
            // system default zone.
            val timestamp = ZonedDateTime.of(
                date, time ?: LocalTime.of(0, 0), ZoneId.systemDefault()
            )
            return Timestamp(date, time, timestamp, false)
        }

        fun fromEpochDay(eday: Long?, timeInSeconds: Int?): Timestamp? {
            eday ?: return null
            // The seconds must lie in 0 to 86399, because LocalTime.ofSecondOfDay throws outside
            // that range.
            return of(
                LocalDate.ofEpochDay(eday), if (timeInSeconds != null) LocalTime.ofSecondOfDay(timeInSeconds.toLong()) else null
            )
        }

        fun fromEpochMillis(millis: Long?): Timestamp? {
            return fromTimestamp(millis?.let {
                millis.toDateTime()
            })
        }

        fun fromTimestamp(zdt: ZonedDateTime?): Timestamp? {
            return if (zdt != null) {
                Timestamp(
                    zdt.toLocalDate(), zdt.toLocalTime(), zdt, false
                )
            } else null
        }

        // Only millis given uses the millis. A time given with the date not cleared also uses the
        // millis, so it yields null when timeInMillis is null. Every other case uses the epoch day
        // and seconds, which yields null when the date is null.
        fun fromSelection(
            date: Long?, time: Int?, timeInMillis: Long?, isDateCleared: Boolean
        ): Timestamp? = when {
            date == null && time == null && timeInMillis != null -> fromEpochMillis(timeInMillis)
            time != null && !isDateCleared -> fromEpochMillis(timeInMillis)
            else -> fromEpochDay(date, time)
        }

        fun getDescending() = descending

        fun getAscending() = ascending

    }

    override fun toString(): String {
        return "DueTimestamp(date=$date, time=$time, timestamp=$timestamp, floating=$floating)"
    }
}
