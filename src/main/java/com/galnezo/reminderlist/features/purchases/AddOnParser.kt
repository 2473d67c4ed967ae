/*
 * Maps a fixed set of string ids to AddOn values and returns null for any other id.
 */
package com.galnezo.reminderlist.features.purchases

object AddOnParser {
    fun fromId(id: String): AddOn? {
        return when (id) {
            "organizer" -> AddOn.ORGANIZER
            "themes" -> AddOn.THEMES
            "calendar" -> AddOn.CALENDAR
            "repeating_tasks" -> AddOn.REPEATING_TASKS
            "reminders" -> AddOn.REMINDERS
            else -> null
        }
    }

    /**
     * Unknown ids are skipped, while order and duplicates are kept.
     */
    fun fromIds(ids: List<String>): List<AddOn> {
        return ids
            .mapNotNull { fromId(it) }
    }
}
