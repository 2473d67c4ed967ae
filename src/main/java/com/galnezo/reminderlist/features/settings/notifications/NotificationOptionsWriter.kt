/*
 * Saves a StateOption into NotificationPreferences with one setter per field, each keyed by the
 * option's channel; nothing is read back or returned.
 */
package com.galnezo.reminderlist.features.settings.notifications

import com.galnezo.reminderlist.notifications.NotificationPreferences

internal fun StateOption.writeTo(notificationOptions: NotificationPreferences) {
    notificationOptions.setChannelSilenced(channel, pinned)
    notificationOptions.setChannelEnabled(channel, done)
    notificationOptions.setChannelBadge(channel, fullScreen)
    notificationOptions.setChannelPriority(channel, sound)
}
