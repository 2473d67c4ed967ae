/*
 * Defines the app's notification channels, each pairing a channel id string with a display name, a
 * description and an importance number. Name and description are wrapped from string resource ids
 * by TextExtensionsKt.fromResource once, when the enum is initialised, so each getter returns that
 * same stored instance on every call.
 */
package com.galnezo.reminderlist.notifications;

import app.theme.SnackbarMessage;
import app.theme.TextExtensionsKt;
import com.galnezo.reminderlist.R;

public enum NotificationChannelType {
    /**
     * REMINDERS and TASK_REMINDERS use importance 5, the highest here, while PINNED_NOTES and
     * CREATE_TASK use 1 and BACKUP uses 2.
     */
    REMINDERS("reminders", TextExtensionsKt.fromResource(R.string.generic_reminders_title), TextExtensionsKt.fromResource(R.string.notification_channel_reminders_description), 5),
    TASK_REMINDERS("task_reminders", TextExtensionsKt.fromResource(R.string.notification_channel_task_reminders_name), TextExtensionsKt.fromResource(R.string.notification_channel_task_reminders_description), 5),
    PINNED_NOTES("pinned_notes", TextExtensionsKt.fromResource(R.string.notification_channel_pinned_notes_name), TextExtensionsKt.fromResource(R.string.notification_channel_pinned_notes_description), 1),
    BACKUP("backup", TextExtensionsKt.fromResource(R.string.notification_channel_backup_name), TextExtensionsKt.fromResource(R.string.notification_channel_backup_description), 2),
    CREATE_TASK("create_task", TextExtensionsKt.fromResource(R.string.notification_channel_create_task_name), TextExtensionsKt.fromResource(R.string.notification_customization_create_task_title), 1);

    private final String channelId;
    private final SnackbarMessage name;
    private final SnackbarMessage description;
    /**
     * Kept exactly as passed to the constructor, with no range check.
     */
    private final int importance;

    NotificationChannelType(String channelId, SnackbarMessage name, SnackbarMessage description, int importance) {
        this.channelId = channelId;
        this.name = name;
        this.description = description;
        this.importance = importance;
    }

    public final String getChannelId() {
        return this.channelId;
    }

    public final int getImportance() {
        return this.importance;
    }

    public final SnackbarMessage getDescription() {
        return this.description;
    }

    public final SnackbarMessage getName() {
        return this.name;
    }
}
