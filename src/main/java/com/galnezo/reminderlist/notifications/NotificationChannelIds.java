/*
 * Provides a fixed set of notification channel id strings through a stateless singleton;
 * channelIds builds a new four-element list from a new array on each call, in the order written.
 */
package com.galnezo.reminderlist.notifications;

import java.util.List;

public final class NotificationChannelIds {
    public static final NotificationChannelIds instance = new NotificationChannelIds();

    private NotificationChannelIds() {}

    public final List<String> channelIds() {
        return kotlin.collections.CollectionsKt.listOf(new String[]{
            "reminders",
            "task_reminders",
            "note",
            "create_task"
        });
    }
}
