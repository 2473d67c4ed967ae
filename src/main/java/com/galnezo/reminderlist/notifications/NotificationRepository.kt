package com.galnezo.reminderlist.notifications

import android.content.Context
import androidx.core.content.edit
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.sounds.SoundItem

/**
 * The notification settings, kept in the "notification_settings" preferences: the global switches
 * (snooze actions, the quick-add notification) and, per channel id, its options and its sound
 * (a SoundItem key; none stored means the system default sound).
 */
class NotificationRepository(context: Context) : NotificationPreferences {

    private val prefs = context.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

    override fun isNotificationsEnabled(): Boolean = prefs.getBoolean("notifications_enabled", true)

    override fun setNotificationsEnabled(enabled: Boolean) {
        prefs.edit { putBoolean("notifications_enabled", enabled) }
    }

    override fun isChannelEnabled(channelId: String): Boolean = prefs.getBoolean("${channelId}_enabled", true)

    override fun setChannelEnabled(channelId: String, enabled: Boolean) {
        prefs.edit { putBoolean("${channelId}_enabled", enabled) }
    }

    override fun isChannelSilenced(channelId: String): Boolean = prefs.getBoolean("${channelId}_silenced", false)

    override fun setChannelSilenced(channelId: String, silenced: Boolean) {
        prefs.edit { putBoolean("${channelId}_silenced", silenced) }
    }

    override fun getChannelPriority(channelId: String): SoundItem? {
        val key = prefs.getInt("${channelId}_sound", 0)
        return SoundItem.values().firstOrNull { it.key == key }
    }

    override fun setChannelPriority(channelId: String, soundItem: SoundItem?) {
        prefs.edit { putInt("${channelId}_sound", soundItem?.key ?: 0) }
    }

    /**
     * Read back what [setChannelBadge] wrote for the channel.
     */
    override fun isChannelCreated(channelId: String): Boolean = prefs.getBoolean("${channelId}_badge", false)

    override fun setChannelBadge(channelId: String, badge: Boolean) {
        prefs.edit { putBoolean("${channelId}_badge", badge) }
    }

    /**
     * The quick-add switch: whether the create-task notification is shown.
     */
    override fun setPermissionRequested(requested: Boolean) {
        prefs.edit { putBoolean("quick_add_enabled", requested) }
    }

    override fun hasPermission(): Boolean = prefs.getBoolean("quick_add_enabled", false)

    /**
     * The sound chosen for the channel, or null for the system default.
     */
    fun findChannel(channel: String): SoundItem? = getChannelPriority(channel)

    companion object {
        val instance: NotificationRepository by lazy { NotificationRepository(ReflogApp.requireInstance()) }
    }
}
