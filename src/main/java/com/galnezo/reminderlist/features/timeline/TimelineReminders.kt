/*
 * Groups a timeline's reminders with user actions keyed by string, and both start empty.
 */
package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.core.db.entity.ReminderUserAction
import com.galnezo.reminderlist.features.reminders.ReminderModel

data class TimelineReminders(
    val reminders: List<ReminderModel> = emptyList(),
    val actions: Map<String, ReminderUserAction?> = emptyMap()
)
