/*
 * Two reminder timings, each identified by a one-letter string code that getCode returns.
 */
package com.galnezo.reminderlist.features.reminders.datefields;

public enum ReminderTiming {
    BEFORE("r"),
    ON_THE_DAY("a");

    ReminderTiming(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }

    private final String code;
}
