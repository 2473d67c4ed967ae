package com.galnezo.reminderlist.features.reminders.dismiss

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.reminders.ReminderAlarmScheduler
import com.galnezo.reminderlist.features.reminders.shared.SingleReminderUseCase

/**
 * Takes a note's reminder off the device: its alarm (ReminderAlarmScheduler) and the notification
 * it posted (SingleReminderUseCase cancels those on the "task_reminders" channel).
 */
object ReminderDismisser {

    /**
     * Cancels the alarm of the note reminder [reminderId] and removes its notification.
     */
    fun dismissReminder(reminderId: String) {
        ReminderAlarmScheduler.cancelById(ReflogApp.requireInstance(), reminderId.hashCode(), reminderId)
        SingleReminderUseCase.dismissReminder(reminderId)
    }

    /**
     * Removes the reminder notifications that the note [noteId] has showing. Its alarms stay, so a
     * task that is reopened still rings.
     */
    suspend fun dismissTaskNotifications(noteId: String) {
        SingleReminderUseCase.dismissNotificationForTask(noteId)
    }
}
