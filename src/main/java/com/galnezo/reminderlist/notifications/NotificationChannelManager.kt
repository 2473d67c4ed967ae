/*
 * Reads, checks and creates the app's notification channels, one for each NotificationChannelType
 * value. Before Android O there are no system channels, so statuses come from each type's declared
 * importance and no channel counts as blocked. runIfChannelEnabled runs its action only when
 * isChannelBlocked reports the channel usable. Otherwise it shows a bottom sheet whose button
 * opens that channel's settings. On O and later, createAllChannels has to run first, because a
 * channel not yet created reads as blocked and is left out of getChannelStatuses.
 */
package com.galnezo.reminderlist.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.view.View
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.openNotificationSettings
import com.galnezo.reminderlist.widgets.BottomSheetFactory

object NotificationChannelManager {
    fun getChannelStatuses(context: Context): List<ChannelStatus> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without the system service the result is empty; it does not fall back to the
            // declared importances.
            val manager = context.getSystemService(NotificationManager::class.java) ?: return emptyList()
            // Types whose channel has not been created are dropped, so the list can be shorter
            // than NotificationChannelType.values().
            NotificationChannelType.values()
                .mapNotNull { type ->
                    manager.getNotificationChannel(type.channelId)
                        ?.let { ChannelStatus(it.id, it.importance) }
                }
        } else {
            NotificationChannelType.values()
                .map { type -> ChannelStatus(type.channelId, type.importance) }
        }

    // A missing manager or channel counts as blocked
    fun isChannelBlocked(context: Context, channelId: String): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)
                ?.getNotificationChannel(channelId)
                .let { it == null || it.importance == NotificationManager.IMPORTANCE_NONE }
        } else {
            // Below O there is no per-channel switch to read, so every channel is treated as
            // enabled.
            false
        }

    fun runIfChannelEnabled(context: Context, channelId: String, block: () -> Unit) {
        if (!isChannelBlocked(context, channelId)) {
            block.invoke()
        } else {
            val sheet = BottomSheetFactory.create(context, R.layout.notification_blocked_content_bottomsheet)
            // The button closes the sheet before opening settings. If the layout has no
            // settings_cta view, the sheet still shows, but with no button action.
            sheet.findViewById<View>(R.id.settings_cta)?.setOnClickListener {
                sheet.dismiss()
                context.openNotificationSettings(channelId)
            }
            sheet.show()
        }
    }

    private fun createChannel(context: Context, channelType: NotificationChannelType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists updates its name and description but
            // keeps the importance the user chose.
            context.getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(channelType.toNotificationChannel(context))
        }
    }

    fun createAllChannels(context: Context) {
        // Returns early below O, where channels do not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        NotificationChannelType.values().forEach { channelType ->
            createChannel(context, channelType)
        }
    }
}
