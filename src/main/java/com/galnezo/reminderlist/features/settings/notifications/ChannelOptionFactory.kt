/*
 * Builds a StateOption for one channel by reading each field from NotificationPreferences, so the
 * settings screen shows the stored values.
 */
package com.galnezo.reminderlist.features.settings.notifications

import com.galnezo.reminderlist.notifications.NotificationPreferences

internal object ChannelOptionFactory {
    fun createOption(notificationOptions: NotificationPreferences, channel: String): StateOption {
        val state = StateOption(channel = channel)
        // pinned, done, fullScreen and sound come from the silenced, enabled, created and priority
        // queries for that channel.
        return StateOption(pinned = notificationOptions.isChannelSilenced(state.channel),
                done = notificationOptions.isChannelEnabled(state.channel),
                fullScreen = notificationOptions.isChannelCreated(state.channel),
                sound = notificationOptions.getChannelPriority(state.channel),
                channel = channel)
    }
}
