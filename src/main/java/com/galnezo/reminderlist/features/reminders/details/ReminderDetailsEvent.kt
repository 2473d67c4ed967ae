/*
 * Defines the one-off TransientEvent results of the reminder details flow as a sealed hierarchy,
 * so a when over it can be exhaustive.
 */
package com.galnezo.reminderlist.features.reminders.details

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderModel
import app.theme.SnackbarMessage

sealed class ReminderDetailsEvent : TransientEvent {
    object Dismissed : ReminderDetailsEvent()
    object Closed : ReminderDetailsEvent()
    data class Created(val reminder: ReminderModel) : ReminderDetailsEvent()
    data class Updated(val reminder: ReminderModel) : ReminderDetailsEvent()
    /**
     * Carries only the id, while Created and Updated carry the whole ReminderModel.
     */
    data class ReminderDeleted(val reminderId: String) : ReminderDetailsEvent()
    /**
     * Pairs the snackbar message with a Recurrence mode and a free-form type string.
     */
    data class SaveError(
        val message: SnackbarMessage,
        val mode: Recurrence,
        val type: String
    ) : ReminderDetailsEvent()
}
