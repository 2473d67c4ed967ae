/*
 * Holds the unplanned tasks screen state: whether setup has run, the view and sort choices, and
 * the loaded notes.
 */
package com.galnezo.reminderlist.features.note.unplanned

import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.list.Labeled

data class UnplannedTasksState(
    val initialized: Boolean = false,
    val showCompletedTasks: Boolean = false,
    val tasksMode: UnplannedKind = UnplannedKind.UNPLANNED_TASKS,
    val sortMode: SortOrder = SortOrder.CREATED_DESC,
    val items: List<Note2> = emptyList(),
){
    /**
     * Declared outside the constructor, so equals, toString and copy ignore it, and copy resets it
     * to null.
     */
    var displayItems: List<Labeled>? = null
}
