/*
 * Turns a short code such as "r15m" into a RelativeReminder. parse takes the first match, maps the
 * letter to a ReminderTiming and the digits to minutes, and logs and returns null at each failed
 * step. parseToTime then resolves the result against a base time.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import com.galnezo.reminderlist.util.logInfo
import org.threeten.bp.ZonedDateTime

object RelativeTimeParser {
    // Matches codes such as "r15m" or "a540m"
    private val PATTERN = "\\b([ra])(\\d+)m\\b".toRegex()

    private fun relationFromCode(code: String): ReminderTiming? = when (code) {
        "r" -> ReminderTiming.BEFORE
        "a" -> ReminderTiming.ON_THE_DAY
        else -> null
    }

    fun parse(pattern: String): RelativeReminder? {
        val match = PATTERN.find(pattern)
        if (match == null) {
            logInfo { "No match found for: $pattern" }
            return null
        }

        val (relationRaw, timeRaw) = match.destructured
        val relation = relationFromCode(relationRaw)
        if (relation == null) {
            logInfo { "Reminder relation not found: $relationRaw" }
            return null
        }

        // A digit run too long for a Long makes toLongOrNull return null, so such codes are
        // rejected instead of throwing.
        val minutes = timeRaw.toLongOrNull()
        if (minutes == null) {
            logInfo { "Invalid relative time found: ${match.value} ==> $pattern" }
            return null
        }

        return RelativeReminder(relation, minutes)
    }

    fun parseToTime(pattern: String, baseTime: ZonedDateTime): ZonedDateTime? = parse(pattern)?.getReminderTime(baseTime)
}
