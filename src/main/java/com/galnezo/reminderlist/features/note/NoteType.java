/*
 * Two note types, log or task, as plain constants.
 */
package com.galnezo.reminderlist.features.note;

public enum NoteType {
    LOG,
    TASK,
}
