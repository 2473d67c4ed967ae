/*
 * Defines the one-off events the repeating-task details screen emits as transient events. They
 * cover navigation, snackbar messages, reset and retry signals, and the outcomes of saving or
 * deleting.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.TransientEvents
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask

sealed class RepeatingTaskEvent : TransientEvents.TransientEvent {
    object NavigateBack : RepeatingTaskEvent()
    data class ShowSnackbar(val message: SnackbarMessage) : RepeatingTaskEvent()
    object Close : RepeatingTaskEvent()
    object Dismiss : RepeatingTaskEvent()
    object Reset : RepeatingTaskEvent()
    object Retry : RepeatingTaskEvent()
    /**
     * TaskSaved carries the whole saved task, while TaskDeleted carries only the task's id.
     */
    data class TaskSaved(val task: RepeatingTask) : RepeatingTaskEvent()
    data class TaskDeleted(val taskId: String) : RepeatingTaskEvent()
    /**
     * message is a free-form string, not an enum, so values are not checked here.
     */
    data class SaveError(val errorType: SnackbarMessage, val mode: Recurrence, val message: String) : RepeatingTaskEvent()
}
