/*
 * Repeat frequencies, each with a lowercase label; ReminderTexts maps INVALID to no ReminderMode
 * at all.
 */
package com.galnezo.reminderlist.features.reminders;

public enum Recurrence {
    DAILY("daily"),
    WEEKLY("weekly"),
    MONTHLY("monthly"),
    YEARLY("yearly"),
    INVALID("invalid");

    Recurrence(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    private final String label;
}
