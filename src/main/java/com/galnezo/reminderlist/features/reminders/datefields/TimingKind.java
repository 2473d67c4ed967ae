/*
 * Three timing kinds whose int codes run 0 to 2 in declaration order.
 */
package com.galnezo.reminderlist.features.reminders.datefields;

public enum TimingKind {
    CUSTOM(0),
    ABS_DAY(1),
    RELATIVE(2);

    TimingKind(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    private final int code;
}
