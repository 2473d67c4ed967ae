/*
 * Kinds of item lists, each flagged by whether its items can be planned. Only UNPLANNED_TASKS and
 * UNPLANNED_NOTES return true from isPlannable.
 */
package com.galnezo.reminderlist.features.note.unplanned;

public enum UnplannedKind {
    UNSUPPORTED(false),
    UNPLANNED_TASKS(true),
    UNPLANNED_NOTES(true),
    OVERDUE_TASKS(false),
    BOARD_LIST_COMPLETED_TASKS(false);

    private final boolean plannable;

    UnplannedKind(boolean plannable) {
        this.plannable = plannable;
    }

    public final boolean isPlannable() {
        return this.plannable;
    }
}
