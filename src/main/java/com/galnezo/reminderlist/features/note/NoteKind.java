/*
 * Six kinds of note as plain constants, ending with UNKNOWN.
 */
package com.galnezo.reminderlist.features.note;

public enum NoteKind {
    USER,
    REMINDER,
    ONBOARDING,
    CALENDAR_EVENT,
    REPEATING_TASK,
    UNKNOWN,
}
