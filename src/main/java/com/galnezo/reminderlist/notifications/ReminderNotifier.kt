package com.galnezo.reminderlist.notifications

import android.content.Context
import androidx.core.app.NotificationCompat
import app.theme.fromCharSequence
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath

object ReminderNotifier {

    /**
     * Posts a reminder's notification now, pinned: it stays until its Done or Dismiss action. It
     * goes under the same id and "reminders" tag as the alarm's own post, so it replaces that one
     * and a cancel for the reminder reaches it. [silently] drops sound, full screen and priority.
     * A missing or deleted reminder posts nothing.
     */
    suspend fun reschedule(
        context: Context,
        reminderId: String,
        fullScreen: Boolean,
        externalAlarm: Boolean,
        silently: Boolean,
    ) {
        val reminder = DbReminderRepository.getInstance().loadReminder(reminderId) ?: return
        if (reminder.deleted) return
        val item = NotificationItem(
            id = reminderId.hashCode(),
            tag = "reminders",
            itemId = reminderId,
            entityId = reminderId,
            group = "reminders",
            channelId = "reminders",
            title = fromCharSequence(reminder.title),
            content = fromCharSequence(reminder.description),
            summaryText = null,
            path = ReminderDetailsPath(reminderId),
            pinned = true,
            fullScreen = fullScreen,
            priority = NotificationCompat.PRIORITY_HIGH,
            done = NotificationDoneAction(reminderId, "reminder"),
            snooze = NotificationSnoozeAction(reminderId, "reminder_id", "repeating_reminder", reminderId),
            externalAlarm = externalAlarm,
        )
        NotificationHelper.postNotification(context, if (silently) item.withOverrideAllAndShowSilently() else item)
    }
}
