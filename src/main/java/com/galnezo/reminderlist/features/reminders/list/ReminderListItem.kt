/*
 * Declares a sealed list item type whose only case here is Divider, usable as a TransientEvent.
 */
package com.galnezo.reminderlist.features.reminders.list

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class ReminderListItem : TransientEvent {
    object Divider : ReminderListItem()
}
