/*
 * A labelled entry whose checked state callers can both read and change.
 */
package com.galnezo.reminderlist.features.timeline;

public interface TimelineEntry {
    String getLabel();

    boolean isChecked();

    void setChecked(boolean checked);
}
