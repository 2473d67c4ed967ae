/*
 * Task kinds with int codes: INVALID is 0 and TASK is 1.
 */
package com.galnezo.reminderlist.features.reminders;

public enum TaskKind {
    INVALID(0),
    TASK(1);

    TaskKind(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    private final int code;
}
