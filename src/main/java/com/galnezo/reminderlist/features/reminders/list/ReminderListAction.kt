/*
 * Defines the actions the reminder list sends to its view model: initial load, refresh, and
 * toggling one reminder.
 */
package com.galnezo.reminderlist.features.reminders.list

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.reminders.ReminderModel

sealed class ReminderListAction : UiAction {
    data class ToggleReminder(val reminder: ReminderModel) : ReminderListAction()
    object Init : ReminderListAction()
    object Refresh : ReminderListAction()
}
