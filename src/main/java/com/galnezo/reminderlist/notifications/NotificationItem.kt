/*
 * Immutable description of one notification that NotificationHelper posts. The id and tag identify
 * it to the system, and the tag with the item id keys store records. Its flags choose priority,
 * sound, pinning and actions.
 */
package com.galnezo.reminderlist.notifications

import androidx.core.app.NotificationCompat
import app.router.Screen
import app.theme.SnackbarMessage

data class NotificationItem(
    val id: Int,
    val tag: String,
    val itemId: String,
    val entityId: String,
    val group: String,
    val channelId: String,
    val title: SnackbarMessage,
    val content: SnackbarMessage,
    val summaryText: SnackbarMessage?,
    val path: Screen<*>?,
    val pinned: Boolean,
    val fullScreen: Boolean,
    val priority: Int,
    val done: NotificationDoneAction?,
    val snooze: NotificationSnoozeAction?,
    val externalAlarm: Boolean,
    val overrideAllAndShowSilently: Boolean = false,
) {
    /**
     * Copy for a quiet repost: DEFAULT priority skips the defaults branch, and full screen and the
     * external alarm are turned off.
     */
    fun withOverrideAllAndShowSilently(): NotificationItem {
        return copy(
            fullScreen = false,
            priority = NotificationCompat.PRIORITY_DEFAULT,
            externalAlarm = false,
            overrideAllAndShowSilently = true,
        )
    }
}
