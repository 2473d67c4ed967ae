/*
 * Three notification actions, each with a fixed int code, numbered zero to two.
 */
package com.galnezo.reminderlist.features.reminders;

public enum NotificationAction {
    DISMISS(0),
    DONE(1),
    SNOOZE(2);

    NotificationAction(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    private final int code;
}
