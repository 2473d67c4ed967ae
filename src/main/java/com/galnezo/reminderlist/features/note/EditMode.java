/*
 * Whether a note is being newly created or an existing one edited.
 */
package com.galnezo.reminderlist.features.note;

public enum EditMode {
    CREATE,
    EDIT,
}
