/*
 * Immutable set of timeline display options: visibility flags, date and item ordering, and three
 * integer settings. createDefault turns on every boolean flag, sorts dates descending and items by
 * ascending timestamp, and sets all three integer fields to 30.
 */
package com.galnezo.reminderlist.features.timeline.configuration

/**
 * Because it is a data class, the view model changes one option with copy and keeps every other
 * field.
 */
data class TimelineConfig(
    val showCompletedTasks: Boolean,
    val showTags: Boolean,
    val showTimestamp: Boolean,
    val showCalendarEventColor: Boolean,

    val dateOrderDesc: Boolean,
    val itemOrder: TimelineSortMode,

    val showDescription: Boolean,
    val showNotes: Boolean,
    val showChecklists: Boolean,
    val showCompletedChecklists: Boolean,

    val showDrafts: Boolean,
    val showCompletedDrafts: Boolean,

    val showEmptyDates: Boolean,

    val showRepeatingTasks: Int,
    val showReminders: Int,
    val showEvents: Int,

    val showCards: Boolean
) {
    companion object {
        /**
         * TimelineConfigState uses this as its initial config, so state read before Initialize
         * shows these defaults.
         */
        fun createDefault(): TimelineConfig {
            return TimelineConfig(
                showCompletedTasks = true,
                showTags = true,
                showTimestamp = true,
                showCalendarEventColor = true,

                dateOrderDesc = true,
                itemOrder = TimelineSortMode.TIMESTAMP_ASC,

                showDescription = true,
                showNotes = true,
                showChecklists = true,

                showCompletedChecklists = true,
                showDrafts = true,
                showCompletedDrafts = true,

                showEmptyDates = true,

                showRepeatingTasks = 30,
                showReminders = 30,
                showEvents = 30,

                showCards = true
            )
        }
    }
}
