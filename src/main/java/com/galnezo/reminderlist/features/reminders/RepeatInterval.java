/*
 * Repeat spacing in milliseconds: ONCE is zero, and DAY is 24*60*60*1000 = 86,400,000.
 */
package com.galnezo.reminderlist.features.reminders;

public enum RepeatInterval {
    ONCE(0),
    DAY(24 * 60 * 60 * 1000);

    RepeatInterval(long millis) {
        this.millis = millis;
    }

    public final long getMillis() {
        return this.millis;
    }

    private final long millis;
}
