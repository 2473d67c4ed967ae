/*
 * Holds a single constant, NOTE, so its switch tables have one slot.
 */
package com.galnezo.reminderlist.features.timeline;

public enum TimelineItemType {
    NOTE
}
