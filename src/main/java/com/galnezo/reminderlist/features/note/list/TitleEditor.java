/*
 * Target that accepts a new title and reports whether editing is allowed.
 */
package com.galnezo.reminderlist.features.note.list;

public interface TitleEditor {
    void setTitle(String title);

    boolean isEditable();
}
