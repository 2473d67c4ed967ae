/*
 * Two states of a note: still pending, or done.
 */
package com.galnezo.reminderlist.features.note;

public enum NoteStatus {
    PENDING,
    DONE,
}
