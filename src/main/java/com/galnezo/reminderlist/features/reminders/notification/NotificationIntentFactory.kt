/*
 * Builds the Intent that opens FullScreenNotificationActivity for a NotificationItem and writes
 * every extra key that activity reads. Texts are resolved to plain strings with the context when
 * the intent is built. createPendingIntent wraps the Intent so a notification can launch it.
 */
package com.galnezo.reminderlist.features.reminders.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.theme.toString
import com.galnezo.reminderlist.broadcasts.MarkDoneUtils
import com.galnezo.reminderlist.features.reminders.snooze.SnoozeActivity
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.notifications.NotificationItem

object NotificationIntentFactory {
    /**
     * A null summary becomes "", which hides the summary row on screen.
     */
    fun createIntent(context: Context, item: NotificationItem): Intent {
        return Intent(context, FullScreenNotificationActivity::class.java).also { intent ->
            intent.putExtra("e_summary", item.summaryText?.toString(context).orEmpty())
            intent.putExtra("e_title", item.title.toString(context))
            intent.putExtra("e_description", item.content.toString(context))
            intent.putExtra("e_tag", item.tag)
            intent.putExtra("e_entity_id", item.entityId)
            // Snooze and done extras are written only when present, and without them the matching
            // options stay hidden.
            item.snooze?.also { s -> SnoozeActivity.putSnoozeExtras(intent, s) }
            item.done?.also { done -> MarkDoneUtils.putExtras(intent, done.itemId, false, done.itemKey) }
            intent.putExtra("e_dismiss", item.pinned)
            // Written through NotificationHelper, whose readExtras the activity uses both to
            // accept the intent and to find the notification to cancel.
            NotificationHelper.run { intent.applyNotificationExtras(item.id, item.tag, item.itemId) }
        }
    }

    fun createPendingIntent(context: Context, item: NotificationItem): PendingIntent {
        // Using item.id as the request code keeps each notification's PendingIntent separate.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id.
        return PendingIntent.getActivity(context, item.id, createIntent(context, item), PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
