/*
 * The five sources an item list can draw from; no constant carries extra data.
 */
package com.galnezo.reminderlist.features.note.unplanned;

public enum UnplannedSource {
    TASKS,
    COMPLETED_TASKS,
    NOTES,
    OVERDUE_TASKS,
    BOARD_LIST_COMPLETED_TASKS
}
