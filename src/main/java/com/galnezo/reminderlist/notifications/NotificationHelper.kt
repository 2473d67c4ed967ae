/*
 * Builds, posts, queries and cancels reminder notifications, keeping NotificationStore in step
 * with what is shown. A caller passes a NotificationItem to postNotification or a postIf variant,
 * which checks the channel and then hands it to buildNotification along with the content and
 * full-screen intents. Done, snooze and dismiss actions carry the notification id, tag and item id
 * as extras. When one of those actions runs, readExtras or handleIntentExtras recovers the values
 * to cancel the notification and drop its store record. Pinned notifications are recorded in the
 * store, and cancelAll clears every channel's records after removing every posted notification.
 */
package com.galnezo.reminderlist.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.theme.emptyAsNull
import app.theme.toString
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.broadcasts.MarkDoneUtils
import com.galnezo.reminderlist.features.appwidgets.WidgetIntentFactory
import com.galnezo.reminderlist.features.reminders.notification.NotificationIntentFactory
import com.galnezo.reminderlist.features.reminders.snooze.SnoozeActivity
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.sounds.SoundPlayer
import com.galnezo.reminderlist.util.logInfo

object NotificationHelper {
    /**
     * Creates the Dismiss action shown only on pinned notifications, since they are ongoing and
     * cannot be swiped away.
     */
    private fun createDismissAction(
        context: Context,
        notificationId: Int,
        notificationTag: String,
        notificationItemId: String,
    ): NotificationCompat.Action {
        val intent = WidgetIntentFactory.createDismissPendingIntent(
            context = context,
            requestCode = notificationId,
            tag = notificationTag,
            cardId = notificationItemId,
        )
        return NotificationCompat.Action.Builder(
            R.drawable.ic_close_black_18dp,
            context.getString(R.string.notification_action_dismiss),
            intent,
        ).build()
    }

    /**
     * The Done action fires a broadcast built by MarkDoneUtils, with the notification extras
     * attached so the receiver can cancel this notification. The notification id is the request
     * code, so reposting the same id replaces the old extras under FLAG_UPDATE_CURRENT.
     */
    private fun createDoneAction(
        context: Context,
        done: NotificationDoneAction,
        notificationId: Int,
        notificationTag: String,
        notificationItemId: String,
    ): NotificationCompat.Action {
        val intent = MarkDoneUtils.createIntent(context, done.itemId, false, done.itemKey).apply {
            applyNotificationExtras(notificationId, notificationTag, notificationItemId)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT,
        )

        return NotificationCompat.Action.Builder(
            R.drawable.ic_done_black_18dp,
            context.getString(R.string.notification_action_done),
            pendingIntent,
        ).build()
    }

    /**
     * The Snooze action opens SnoozeActivity rather than sending a broadcast. It shares the
     * notification id as request code with the content intent, and the two stay distinct because
     * they target different activities.
     */
    private fun createSnoozeAction(
        context: Context,
        snooze: NotificationSnoozeAction,
        notificationId: Int,
        notificationTag: String,
        notificationItemId: String,
    ): NotificationCompat.Action {
        val intent = SnoozeActivity.createIntent(context, snooze).apply {
            applyNotificationExtras(notificationId, notificationTag, notificationItemId)
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT,
        )

        return NotificationCompat.Action.Builder(
            R.drawable.ic_snooze_black_18dp,
            context.getString(R.string.notification_action_snooze),
            pendingIntent,
        ).build()
    }

    /**
     * Builds and posts one notification and may play a sound as a side effect before posting.
     */
    private fun buildNotification(
        context: Context,
        notification: NotificationItem,
        contentIntent: PendingIntent?,
        fullScreenIntent: PendingIntent?,
    ) {
        val body = notification.content.toString(context)
        val title = notification.title.toString(context)
        // A null or empty summary leaves both the subtext and the big-text summary unset.
        val summary = notification.summaryText?.toString(context)?.emptyAsNull()

        // Let's build the notification!
        val builder = NotificationCompat.Builder(context, notification.channelId).apply {
            setSmallIcon(R.drawable.ic_notification_icon)

            setContentTitle(title)
            setPriority(notification.priority)

            setColor(context.getNotificationColor())

            if (summary != null) {
                setSubText(summary)
            }

            // Defaults are applied only for priorities other than DEFAULT and HIGH, such as LOW or
            // MAX. Silent items still get lights only.
            if (notification.priority != NotificationCompat.PRIORITY_DEFAULT && notification.priority != NotificationCompat.PRIORITY_HIGH) {
                if (!notification.overrideAllAndShowSilently) {
                    setDefaults(Notification.DEFAULT_ALL)
                } else {
                    setDefaults(Notification.DEFAULT_LIGHTS)
                }
            }

            // External alarm picks the player by media volume. For example, a maximum of 15 and a
            // current level of 8 gives 0.53, which is above half, so SoundPlayer is used. At 7 it
            // is 0.47, so ReminderSounds plays instead. A maximum of 0 counts as 0%.
            if (notification.externalAlarm && !notification.overrideAllAndShowSilently) {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // With the ringer on, the notification itself stays silent; the sound is played below
                if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    setNotificationSilent()
                }

                val abs = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val volumePct = if (abs == 0) 0f else volume / abs.toFloat()
                if (volumePct > 0.50f) {
                    SoundPlayer.playChannelSound(context, notification.channelId)
                } else {
                    ReminderSounds.reminderSounds.playChannelSound(notification.channelId)
                }
            }

            // This applies after the alarm and defaults branches, so a silent item stays silent
            // whatever priority it carries.
            if (notification.overrideAllAndShowSilently) {
                setNotificationSilent()
            }

            // Actions appear in the order they are added: Done, then Snooze, then Dismiss.
            if (notification.done != null) {
                addAction(createDoneAction(context, notification.done, notification.id, notification.tag, notification.itemId))
            }

            if (notification.snooze != null) {
                addAction(createSnoozeAction(context, notification.snooze, notification.id, notification.tag, notification.itemId))
            }

            // Pinned items are recorded so the store can track them. Turning off auto-cancel and
            // making the notification ongoing keeps a tap or a swipe from removing it, which
            // leaves the Dismiss action as the way out.
            if (notification.pinned) {
                NotificationStore.get().recordPinned(notification.tag, notification.itemId)

                setAutoCancel(false)
                setOngoing(true)

                addAction(createDismissAction(context, notification.id, notification.tag, notification.itemId))
            } else {
                setAutoCancel(true)
            }

            // A non-blank body is expandable. A blank body with a title over 30 characters, for
            // example 31, uses the title as the big text so the full title can be read when
            // expanded. Shorter titles get no style.
            if (body.isNotBlank()) {
                setContentText(body)
                val style = NotificationCompat.BigTextStyle()
                if (summary != null) {
                    style.setSummaryText(summary)
                }
                style.bigText(body)
                style.setBigContentTitle(title)
                setStyle(style)
            } else if (title.length > 30) {
                val style = NotificationCompat.BigTextStyle()
                if (summary != null) {
                    style.setSummaryText(summary)
                }
                style.bigText(title)
                style.setBigContentTitle(title)
                setStyle(style)
            }

            if (contentIntent != null) {
                setContentIntent(contentIntent)
            }

            if (fullScreenIntent != null) {
                setFullScreenIntent(fullScreenIntent, true)
            }
        }

        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(
            notification.tag,
            notification.id,
            builder.build(),
        )
    }

    /**
     * Writes the keys that readExtras reads back. The item id is written only when it is non-null,
     * and the same intent is returned so calls can be chained.
     */
    fun Intent.applyNotificationExtras(
        notificationId: Int,
        tag: String,
        notificationItemId: String?,
    ): Intent {
        this.putExtra("notification_id", notificationId)
        this.putExtra("notification_tag", tag)
        if (notificationItemId != null) {
            this.putExtra("notification_item_id", notificationItemId)
        }
        return this
    }

    /**
     * Removes every notification this app has posted, then clears the store for each channel id so
     * pinned records do not outlive their notifications.
     */
    fun cancelAll(context: Context) {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancelAll()

        val repo = NotificationStore.get()
        NotificationChannelIds.instance.channelIds()
            .forEach { repo.clearChannel(it) }
    }

    fun handleIntentExtras(context: Context, extras: Bundle) {
        // Without a notification_id extra, readExtras returns null and nothing is cancelled.
        val (notificationId, notificationTag, notificationItemId) = readExtras(extras) ?: return
        cancelNotification(
            context,
            CancelNotificationItem(
                id = notificationId,
                tag = notificationTag,
                itemId = notificationItemId,
            ),
        )
    }

    /**
     * The system notification is always cancelled. The store record is removed only when both the
     * tag and the item id are non-null and pass emptyAsNull.
     */
    fun cancelNotification(context: Context, item: CancelNotificationItem) {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(item.tag, item.id)
        item.tag?.emptyAsNull()?.let { tag ->
            item.itemId?.emptyAsNull()?.let { itemId ->
                NotificationStore.get().removeNotification(tag, itemId)
            }
        }
    }

    /**
     * Returns null when the id key is absent. A missing tag or item id defaults to an empty string
     * before emptyAsNull is applied.
     */
    fun readExtras(extras: Bundle): Triple<Int, String?, String?>? {
        if (!extras.containsKey("notification_id")) return null

        return Triple(
            extras.getInt("notification_id"),
            extras.getString("notification_tag", "").emptyAsNull(),
            extras.getString("notification_item_id", "").emptyAsNull(),
        )
    }

    /**
     * Only API 23 and above can list active notifications, so older devices always report false. A
     * match needs both the id and the tag.
     */
    fun isNotificationActive(context: Context, id: Int, tag: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager?.activeNotifications?.let { notifications ->
                if (notifications.any { it.id == id && it.tag == tag }) {
                    return true
                }
            }
        }

        return false
    }

    fun postNotification(context: Context, notification: NotificationItem) {
        // Looks up this item's channel among the current statuses. The channel may be absent, in
        // which case the lookup yields null.
        val channel = NotificationChannelManager.getChannelStatuses(context)
            .firstOrNull { it.id == notification.channelId }

        // Posting stops here, with a log entry, when the channel check reports no importance or no
        // channel.
        if (channel.isImportanceNoneOrMissing()) {
            logInfo { "channel \"${notification.channelId}\" is blocked" }
            return
        }

        // Create an intent for the main activity
        val intent = MainActivity.createIntent(context, notification.path)

        val contentIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT
        val contentIntent = PendingIntent.getActivity(
            context,
            notification.id,
            intent,
            contentIntentFlags,
        )

        // A full-screen intent is attached only when the item asks for one and the channel allows
        // it. Otherwise null is passed and buildNotification skips it.
        val fullScreenIntent = if (notification.fullScreen && channel.isFullScreenAllowed()) {
            NotificationIntentFactory.createPendingIntent(context, notification)
        } else {
            null
        }

        buildNotification(context, notification, contentIntent, fullScreenIntent)
    }

    /**
     * Reposts only while the same id and tag are still showing, so an updated item never brings
     * back a notification the user already removed.
     */
    fun postIfActive(context: Context, notification: NotificationItem) {
        if (isNotificationActive(context, notification.id, notification.tag)) {
            postNotification(context, notification)
        }
    }

    /**
     * Posts only when nothing with this id and tag is showing, which keeps a visible notification
     * from being replaced and alerting again.
     */
    fun postIfInactive(context: Context, notification: NotificationItem) {
        if (isNotificationActive(context, notification.id, notification.tag)) {
            return
        }

        postNotification(context, notification)
    }
}
