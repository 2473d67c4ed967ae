/*
 * Six timeline sections, which TimelineSectionPresets arranges into fixed lists.
 */
package com.galnezo.reminderlist.features.timeline;

public enum TimelineSection {
    TIME,
    PRIORITY,
    PROGRESS,
    BOARD,
    REPEATING_TASK,
    REMINDER
}
