/*
 * Receives the broadcast built by MarkDoneUtils.createIntent and passes its extras first to
 * NotificationHelper, then to MarkDoneUtils to update the item.
 */
package com.galnezo.reminderlist.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.util.logDebug

class MarkDoneBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        logDebug { "onReceive" }
        // Returns quietly when the context or the extras are missing.
        val context = context ?: return
        val extras = intent?.extras ?: return
        NotificationHelper.handleIntentExtras(context, extras)
        MarkDoneUtils.markItemAsDone(extras)
    }
}
