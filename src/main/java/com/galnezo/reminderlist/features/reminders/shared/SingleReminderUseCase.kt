package com.galnezo.reminderlist.features.reminders.shared

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.notifications.CancelNotificationItem
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain

/** Cancels reminder notifications via [NotificationHelper]. */
object SingleReminderUseCase {

    private fun postNotification(itemId: String, channelId: String) {
        // The notification id is itemId.hashCode(), so ids with equal hashes map to the same
        // notification.
        NotificationHelper.cancelNotification(
            ReflogApp.requireInstance(),
            CancelNotificationItem(
                itemId.hashCode(),
                channelId,
                itemId,
            )
        )
    }

    /** Loads the task's reminders off the main thread, then cancels their notifications on it. */
    suspend fun dismissNotificationForTask(taskId: String) {
        runIo {
            val app = ReflogApp.getAppDatabase().reminderDao()
            // The database read stays on the IO dispatcher; only the cancellations move to main.
            val reminders = app.findNoteRemindersByNoteId(taskId)
            runMain {
                // A task with no reminders cancels nothing.
                reminders.forEach { reminder ->
                    dismissReminder(reminder.reminderId)
                }
            }
        }
    }

    /** Cancels the notification shown for [reminderId] on the task reminders channel. */
    fun dismissReminder(reminderId: String) {
        // Only notifications on the "task_reminders" channel are cancelled here.
        postNotification(reminderId, "task_reminders")
    }
}
