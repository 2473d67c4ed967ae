package com.galnezo.reminderlist.features.timeline

/**
 * A timeline row of a note, which its checklist items may follow.
 */
interface ChecklistHost {
    val checklistId: String?

    /**
     * Set by the builder when checklist item rows were added below this row.
     */
    var checklistAdded: Boolean

    /**
     * The id of the note the row shows.
     */
    val isEntry: String
}
