/*
 * Anything that can report, through isActive, whether it is active.
 */
package com.galnezo.reminderlist.features.timeline;

public interface TimelineActivatable {
    boolean isActive();
}
