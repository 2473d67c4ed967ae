/*
 * Posts and removes a persistent, silent notification that offers a shortcut for creating a task.
 * showIfEnabled checks the repository's permission before building anything. Both the notification
 * body and the custom view's add button open the app through the same kind of pending intent. The
 * view's remove button sends a dismiss intent carrying the same tag and id. The tag "create_task"
 * and id 1308 must stay identical in notify, the dismiss intent and cancelCreateTaskNotification,
 * or the posted notification cannot be replaced or removed.
 */
package com.galnezo.reminderlist.notifications

import android.content.Context
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.WidgetIntentFactory

object CreateTaskNotifier {
    fun showIfEnabled(context: Context) {
        if (NotificationRepository.instance.hasPermission()) showCreateTaskNotification(context)
    }

    private fun showCreateTaskNotification(context: Context) {
        // On Android O and later, "create_task" must match a channel that already exists, or the
        // notification is not shown.
        val builder = NotificationCompat.Builder(context, "create_task")
        builder.setSmallIcon(R.drawable.ic_plus_round_black_24dp)
        builder.setContentTitle(context.getString(R.string.create_task_screen_title))
        builder.setContentIntent(WidgetIntentFactory.createOpenAppPendingIntent(context, 48, false))
        builder.setCustomContentView(buildRemoteViews(context))
        builder.setDefaults(4)
        builder.setNotificationSilent()
        builder.setAutoCancel(false)
        // Because it is ongoing and not auto-cancelled, tapping it leaves it posted; it goes away
        // through the remove button or cancelCreateTaskNotification.
        builder.setOngoing(true)
        // Repeated showIfEnabled calls repost under the same tag and id without alerting again.
        builder.setOnlyAlertOnce(true)

        val notification = builder.build()
        NotificationManagerCompat.from(context)
            .notify("create_task", 1308, notification)
    }

    private fun buildRemoteViews(context: Context): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.create_task_notification_remote_view_layout)
        remoteViews.setOnClickPendingIntent(
            R.id.add_task,
            WidgetIntentFactory.createOpenAppPendingIntent(context, 48, false)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.remove,
            WidgetIntentFactory.createDismissPendingIntent(context, 1308, "create_task", null)
        )
        return remoteViews
    }

    fun cancelCreateTaskNotification(context: Context) {
        NotificationManagerCompat.from(context)
            .cancel("create_task", 1308)
    }
}
