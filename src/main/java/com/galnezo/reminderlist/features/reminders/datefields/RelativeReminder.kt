package com.galnezo.reminderlist.features.reminders.datefields

data class RelativeReminder internal constructor(
    val relation: ReminderTiming,
    val minutes: Long
) {
    companion object {
        /**
         * Null, empty or blank text returns null without calling the parser.
         */
        fun parse(text: String?): RelativeReminder? {
            return text?.takeIf(String::isNotBlank)
                ?.let { RelativeTimeParser.parse(it) }
        }
    }
}

/** The stored form that [RelativeTimeParser.parse] reads back: "r15m" (15 minutes before), "a540m" (at 9:00 on the day). */
fun RelativeReminder.toPatten(): String = "${relation.code}${minutes}m"
