/*
 * Holds an immutable snapshot of the reminder list: whether loading finished, the reminders, and
 * scheduled times keyed by reminder id.
 */
package com.galnezo.reminderlist.features.reminders.list

import com.galnezo.reminderlist.features.reminders.Reminder
import org.threeten.bp.ZonedDateTime

data class ReminderListState(
    val initialized: Boolean = false,
    val items: List<Reminder> = emptyList(),
    val scheduledTime: Map<String, ZonedDateTime> = emptyMap(),
)
