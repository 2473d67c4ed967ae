/*
 * Contract for objects that supply a text description on request.
 */
package com.galnezo.reminderlist.features.note.list;

public interface Described {
    String getDescription();
}
