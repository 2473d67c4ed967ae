/*
 * Two schedule views: one grouped by month, one for overdue items.
 */
package com.galnezo.reminderlist.features.note.list;

public enum ScheduleMode {
    MONTH,
    OVERDUE
}
