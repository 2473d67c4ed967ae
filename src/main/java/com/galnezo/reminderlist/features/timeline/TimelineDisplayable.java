/*
 * Exposes a title, a description, an editable flag and a String key.
 */
package com.galnezo.reminderlist.features.timeline;

public interface TimelineDisplayable {
    CharSequence getTitle();
    CharSequence getDescription();
    boolean isEditable();
    String getKey();
}
