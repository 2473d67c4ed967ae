/*
 * Actions on checklist items: delete, or mark as done or incomplete.
 */
package com.galnezo.reminderlist.features.checklist;

public enum ChecklistAction {
    DELETE,
    MARK_AS_DONE,
    MARK_AS_INCOMPLETE,
}
