/*
 * Declares the store for notification settings: a global on/off switch, plus per-channel enabled,
 * silenced, badge and SoundItem settings, all keyed by channel id string, and a record of whether
 * permission was requested and whether it is held.
 */
package com.galnezo.reminderlist.notifications;

import com.galnezo.reminderlist.sounds.SoundItem;

public interface NotificationPreferences {
    boolean isNotificationsEnabled();

    void setNotificationsEnabled(boolean enabled);

    boolean isChannelEnabled(String channelId);

    void setChannelEnabled(String channelId, boolean enabled);

    boolean isChannelSilenced(String channelId);

    void setChannelSilenced(String channelId, boolean silenced);

    SoundItem getChannelPriority(String channelId);

    void setChannelPriority(String channelId, SoundItem soundItem);

    boolean isChannelCreated(String channelId);

    void setPermissionRequested(boolean requested);

    boolean hasPermission();

    void setChannelBadge(String channelId, boolean badge);
}
