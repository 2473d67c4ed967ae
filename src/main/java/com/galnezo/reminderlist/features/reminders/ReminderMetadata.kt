/*
 * Holds a reminder's recurrence details and converts them to and from a JSON string. toJson writes
 * the weekly flags, the month days, the year days as month/day objects, INTERVAL, WKST and the TZ
 * id. fromJson reads the same keys back and falls back to defaults for any that are absent. The
 * Factory functions build instances for a new reminder (defaultFor, fromToday) or for a mode
 * switch (forMode), which keeps only the field the chosen mode uses. differsFrom compares two
 * instances for a given mode.
 */
package com.galnezo.reminderlist.features.reminders

import com.galnezo.reminderlist.features.calendar.yearday.YearDay
import com.galnezo.reminderlist.util.intInRangeOrNull
import com.galnezo.reminderlist.util.logException
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.max
import org.threeten.bp.DateTimeException
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

data class ReminderMetadata(
    val weekly: List<Int>,
    val daysOfMonth: Set<Int>,
    val daysOfYear: Set<YearDay>,
    val interval: Int,
    val weekStartsAt: DayOfWeek,
    val timezone: ZoneId
) {

    fun toJson(): String {
        val json = JSONObject()

        val arrayWeekly = JSONArray()
        weekly.forEach { arrayWeekly.put(it) }

        val arrayDaysOfMonth = JSONArray()
        daysOfMonth.forEach { arrayDaysOfMonth.put(it) }

        val arrayDaysOfYear = JSONArray()
        daysOfYear.forEach {
            val yearDayJson = JSONObject()
            yearDayJson.put("month", it.month)
            yearDayJson.put("day", it.day)
            arrayDaysOfYear.put(yearDayJson)
        }

        json.put("weekly", arrayWeekly)
        json.put("daysOfMonth", arrayDaysOfMonth)
        json.put("daysOfYear", arrayDaysOfYear)
        // INTERVAL, WKST and TZ are upper case while the other keys are camel case, and fromJson
        // must read exactly these spellings.
        json.put("INTERVAL", interval)
        // Stores the ISO number, 1 for Monday through 7 for Sunday.
        json.put("WKST", weekStartsAt.getValue())
        json.put("TZ", timezone.id)

        return json.toString()
    }

    // True when the fields used by the given mode, the interval or the week start differ
    fun differsFrom(mode: Recurrence, metadata: ReminderMetadata): Boolean {
        // Timezone is never compared, so two instances that differ only in timezone report no
        // difference.
        return when (mode) {
            Recurrence.DAILY,
            Recurrence.INVALID -> false
            Recurrence.WEEKLY -> metadata.weekly != weekly
            Recurrence.MONTHLY -> metadata.daysOfMonth != daysOfMonth
            Recurrence.YEARLY -> metadata.daysOfYear != daysOfYear
        } || metadata.interval != interval || metadata.weekStartsAt != weekStartsAt
    }

    companion object Factory {

        /**
         * The timezone is the device default at the moment of the call, and interval starts at 1.
         */
        fun defaultFor(weekStartsAt: DayOfWeek = DayOfWeek.MONDAY): ReminderMetadata {
            return ReminderMetadata(
                weekly = ReminderPatterns.INSTANCE.onesWithPadding(),
                daysOfMonth = setOf(),
                daysOfYear = setOf(),
                interval = 1,
                weekStartsAt = weekStartsAt,
                timezone = ZoneId.systemDefault()
            )
        }

        fun fromToday(today: LocalDate, weekStartsAt: DayOfWeek): ReminderMetadata {
            val curWeekday = today.dayOfWeek.value
            // getValue gives 1 for Monday through 7 for Sunday, so the shift is 0 to 6. For
            // example, a Wednesday gives 2.
            val zeros = ReminderPatterns.INSTANCE.shiftedZeros(curWeekday - 1)

            return defaultFor(weekStartsAt).copy(weekly = zeros)
        }

        fun fromJson(content: String): ReminderMetadata {
            val json = JSONObject(content)

            // A missing TZ, or one failing with DateTimeException, falls back to ZoneId.systemDefault(); only that
            // failure is logged, others propagate.
            val tz = if (json.has("TZ")) {
                try {
                    ZoneId.of(json.getString("TZ"))
                } catch (exp: DateTimeException) {
                    logException(exp)
                    ZoneId.systemDefault()
                }
            } else {
                ZoneId.systemDefault()
            }

            // weekly starts as zeros() and is replaced only when the "weekly" key exists.
            var ret = ReminderMetadata(
                weekly = ReminderPatterns.INSTANCE.zeros(),
                daysOfMonth = setOf(),
                daysOfYear = setOf(),
                interval = json.optInt("INTERVAL", 1),
                weekStartsAt = DayOfWeek.of(max(json.optInt("WKST", 1), 1)),
                timezone = tz
            )

            if (json.has("weekly")) {
                val jsonWeekly = json.getJSONArray("weekly")
                val weekly = mutableListOf<Int>()
                for (i in 0 until jsonWeekly.length()) {
                    // The stored list is taken as is and its length is not checked; getDisplayText
                    // shows an empty string for any length other than 7.
                    weekly.add(jsonWeekly.getInt(i))
                }
                ret = ret.copy(weekly = weekly)
            }

            val daysOfMonth = mutableSetOf<Int>()
            // A missing single dayOfMonth key yields -1, which is passed through intInRangeOrNull
            // with bounds 1 and 31 before it is merged into the set. Values from the daysOfMonth
            // array below are added without that check.
            json.optInt("dayOfMonth", -1)
                .intInRangeOrNull(1, 31)
                ?.let { daysOfMonth.add(it) }

            if (json.has("daysOfMonth")) {
                val jsonMonthDays = json.getJSONArray("daysOfMonth")
                for (i in 0 until jsonMonthDays.length()) {
                    daysOfMonth.add(jsonMonthDays.getInt(i))
                }
            }

            val daysOfYear = mutableSetOf<YearDay>()

            if (json.has("daysOfYear")) {
                val jsonDaysOfYear = json.getJSONArray("daysOfYear")
                for (i in 0 until jsonDaysOfYear.length()) {
                    val jsonItem = jsonDaysOfYear.getJSONObject(i)
                    // Entries lacking either month or day are skipped without logging.
                    if (jsonItem.has("month") && jsonItem.has("day")) {
                        daysOfYear.add(
                            YearDay(
                                month = jsonItem.getInt("month"),
                                day = jsonItem.getInt("day")
                            )
                        )
                    }
                }
            }

            return ret.copy(
                daysOfMonth = daysOfMonth,
                daysOfYear = daysOfYear
            )
        }

        fun forMode(
            mode: Recurrence,
            weekStartsAt: DayOfWeek,
            weekdays: List<Int>,
            metadata: ReminderMetadata,
            timezone: ZoneId
        ): ReminderMetadata {
            // The interval comes from metadata, but the weekly flags come from the weekdays
            // argument. The fields of the other modes are reset to zeros or empty sets, so
            // switching modes discards them.
            return ReminderMetadata(
                weekly = if (mode == Recurrence.WEEKLY) weekdays else ReminderPatterns.INSTANCE.zeros(),
                daysOfMonth = if (mode == Recurrence.MONTHLY) metadata.daysOfMonth else setOf(),
                daysOfYear = if (mode == Recurrence.YEARLY) metadata.daysOfYear else setOf(),
                interval = metadata.interval,
                weekStartsAt = weekStartsAt,
                timezone = timezone
            )
        }
    }

}
