/*
 * Builds the PendingIntents that widget views use to open the main activity, either with a
 * prepared navigation history or with none, and to send a dismissal broadcast. Each method creates
 * an explicit Intent, adds its extras and wraps it with FLAG_UPDATE_CURRENT. If a matching
 * PendingIntent with the same request code already exists, it is kept and its extras are replaced
 * by the newest call's.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.router.PathList
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.notifications.NotificationDismissBroadcastReceiver
import com.galnezo.reminderlist.notifications.NotificationHelper
import org.threeten.bp.ZonedDateTime

object WidgetIntentFactory {
    fun createOpenAppPendingIntent(context: Context, requestCode: Int, clearHistory: Boolean): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        // When clearHistory is false the route carries a null timestamp; otherwise it is stamped
        // with ZonedDateTime.now().
        val everythingInvoked = if (clearHistory) ZonedDateTime.now() else null
        // The history is a PathList holding a single NoteRoute, turned into a Bundle and stored
        // under the key bundled_history.
        intent.putExtra("bundled_history", PathList().apply { add(NoteRoute(timestamp = everythingInvoked)) }.toBundle())
        // Two calls with the same requestCode resolve to one PendingIntent, so the later call's
        // history extra wins.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun createDismissPendingIntent(context: Context, requestCode: Int, tag: String, cardId: String?): PendingIntent {
        val intent = Intent(context, NotificationDismissBroadcastReceiver::class.java)
        // applyNotificationExtras is an extension declared inside NotificationHelper, and with
        // brings it into scope; it gets the same requestCode used for the broadcast.
        with(NotificationHelper) { intent.applyNotificationExtras(requestCode, tag, cardId) }
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun createLaunchPendingIntent(context: Context, requestCode: Int): PendingIntent {
        // No extras are added, so the activity opens without a bundled history.
        val intent = Intent(context, MainActivity::class.java)
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
