/*
 * Contract for objects that expose a text label through getLabel.
 */
package com.galnezo.reminderlist.features.note.list;

public interface Labeled {
    String getLabel();
}
