/*
 * Turns the alarms that ReminderAlarmScheduler sets into notifications. onReceive reads the ids
 * from the intent extras and, under goAsync, runs one of two paths on GlobalScope. A repeating
 * reminder is loaded and checked for deletion, expiry and its own validity for the day. A note
 * reminder is resolved to its note through the note_reminder table and must still be the note's
 * current reminder. Both paths end in post, which builds one NotificationItem from the channel's
 * stored options and hands it to NotificationHelper.
 */
package com.galnezo.reminderlist.features.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.theme.fromCharSequence
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.notifications.NotificationDoneAction
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.notifications.NotificationItem
import com.galnezo.reminderlist.notifications.NotificationRepository
import com.galnezo.reminderlist.notifications.NotificationSnoozeAction
import com.galnezo.reminderlist.util.logInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.threeten.bp.ZonedDateTime

/**
 * The target of the alarms ReminderAlarmScheduler sets. A repeating reminder comes under the extra
 * "reminder_id", a note's reminder under "single_reminder_id"; "snooze" marks a snoozed alarm,
 * which rings whatever day it is.
 */
class ReminderAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without extras is dropped before goAsync.
        val extras = intent.extras ?: return
        val isSnooze = extras.getBoolean("snooze", false)
        val reminderId = extras.getString("reminder_id")
        val singleReminderId = extras.getString("single_reminder_id")
        // goAsync lets the database work run after onReceive returns. The finally block calls
        // finish whether the work completes or throws.
        val pending = goAsync()
        GlobalScope.launch {
            try {
                // reminder_id is checked first. An intent carrying neither id does nothing.
                if (reminderId != null) {
                    onReminder(context, reminderId, isSnooze)
                } else if (singleReminderId != null) {
                    onNoteReminder(context, singleReminderId)
                }
            } finally {
                pending.finish()
            }
        }
    }

    private suspend fun onReminder(context: Context, reminderId: String, isSnooze: Boolean) {
        // Returns null for an unknown id, which the check below treats like a deleted reminder.
        val reminder = DbReminderRepository.getInstance().loadReminder(reminderId)
        val now = ZonedDateTime.now()
        // A deleted or expired reminder stops its daily alarm for good.
        if (reminder == null || reminder.deleted || (reminder.endTimestamp != null && now > reminder.endTimestamp)) {
            // The alarm is cancelled by the same hash of the id that is used as the notification
            // id.
            ReminderAlarmScheduler.cancelById(context, reminderId.hashCode(), reminderId)
            return
        }
        // The daily alarm rings every day: the reminder's own pattern decides whether it shows.
        val validity = reminder.getValidity(now)
        // The validity check applies to non-snoozed alarms only. A snooze is shown even on a day
        // the pattern excludes, and the log gives the validity message for a skipped day.
        if (!isSnooze && !validity.valid) {
            logInfo { "Reminder $reminderId not shown: ${validity.message}" }
            return
        }
        val channelId = "reminders"
        // The reminder id serves as the item id, and also as the snooze and done target.
        post(
            context,
            channelId,
            reminderId,
            reminder.title,
            reminder.description,
            ReminderDetailsPath(reminderId),
            NotificationDoneAction(reminderId, "reminder"),
            NotificationSnoozeAction(reminderId, "reminder_id", "repeating_reminder", reminderId),
        )
    }

    private suspend fun onNoteReminder(context: Context, singleReminderId: String) {
        // A reminder id with no note link, or a note that cannot be loaded, posts nothing.
        val noteId = findNoteId(singleReminderId) ?: return
        val note = DbNoteRepository.getInstance().loadNote(noteId) ?: return
        // The note's reminder must still be this one: a changed or removed reminder does not ring.
        if (note.deleted || note.reminder?.id != singleReminderId) return
        // Note reminders use their own channel, so its stored options are read separately from the
        // reminders channel.
        val channelId = "task_reminders"
        post(
            context,
            channelId,
            singleReminderId,
            note.title,
            note.description,
            NoteRoute(noteId = noteId),
            NotificationDoneAction(noteId, "note"),
            NotificationSnoozeAction(singleReminderId, "single_reminder_id", "note", noteId),
        )
    }

    private fun findNoteId(singleReminderId: String): String? {
        val db = ReflogApp.getAppDatabase().openHelper.readableDatabase
        // Only the first matching row is read. use closes the cursor on both the found and the
        // not-found path.
        db.query("SELECT note_id FROM note_reminder WHERE reminder_id = ? LIMIT 1", arrayOf(singleReminderId)).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    private fun post(
        context: Context,
        channelId: String,
        itemId: String,
        title: String,
        content: String,
        path: app.router.Screen<*>,
        done: NotificationDoneAction,
        snooze: NotificationSnoozeAction,
    ) {
        // The options the user chose for the channel (Settings, notifications).
        val options = NotificationRepository.instance
        // The id is the hash of itemId and the tag is the channel, so a given reminder always maps
        // to the same id and tag pair.
        val item = NotificationItem(
            id = itemId.hashCode(),
            tag = channelId,
            itemId = itemId,
            entityId = snooze.entityId,
            group = channelId,
            channelId = channelId,
            title = fromCharSequence(title),
            content = fromCharSequence(content),
            summaryText = null,
            path = path,
            pinned = options.isChannelSilenced(channelId),
            // The channel's importance still decides whether the full-screen view may open
            // (NotificationHelper).
            fullScreen = options.isChannelCreated(channelId),
            priority = NotificationCompat.PRIORITY_HIGH,
            done = done.takeIf { options.isChannelEnabled(channelId) },
            snooze = snooze.takeIf { options.isNotificationsEnabled },
            externalAlarm = false,
        )
        NotificationHelper.postNotification(context, item)
    }
}
