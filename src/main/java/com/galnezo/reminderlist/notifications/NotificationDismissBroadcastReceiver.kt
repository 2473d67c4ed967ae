package com.galnezo.reminderlist.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The Dismiss action of a notification: cancels the notification the intent's notification
 * extras name and drops its pinned record.
 */
class NotificationDismissBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras ?: return
        NotificationHelper.handleIntentExtras(context, extras)
    }
}
