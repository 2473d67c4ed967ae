/*
 * One-shot reminder events: removed, dismissed, or updated, with Updated carrying a new flag.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import com.galnezo.reminderlist.core.TransientEvents

sealed class ReminderEvent : TransientEvents.TransientEvent {
    object Removed : ReminderEvent()
    object Dismissed : ReminderEvent()
    data class Updated(val new: Boolean) : ReminderEvent()
}
