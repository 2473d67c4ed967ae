/*
 * Actions the reminder section dispatches: replace the reminder with a new one tagged by a source
 * string, or remove it.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class ReminderAction : UiAction {
    data class Update(
            val reminder: SingleRelativeReminder,
            val source: String) : ReminderAction()

    object RemoveReminder : ReminderAction()
}
