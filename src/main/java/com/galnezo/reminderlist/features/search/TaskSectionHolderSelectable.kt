/*
 * Shows the notes section of each search state. Rows are selectable, with a narrower set of bulk
 * actions than the tasks page.
 */
package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.galnezo.reminderlist.features.note.list.TagListener
import com.galnezo.reminderlist.widgets.selection.SelectionAction

/**
 * The notes page: the notes found, grouped by month, selectable for bulk actions.
 */
class TaskSectionHolderSelectable(
    view: ViewGroup,
    data: LiveData<SearchState>,
    bulkSelection: BulkSelection,
    callback: TagListener
) : SearchBulkSelectionHolder(view, data, bulkSelection, callback) {

    /**
     * Replaces the six task actions with three; SearchComponent reads this list when this page
     * reports a selection.
     */
    override val actions = listOf(
        SelectionAction.CHANGE_TO_TASK,
        SelectionAction.MOVE_BOARD,
        SelectionAction.DELETE,
    )

    override fun render(state: SearchState) {
        // The empty state uses the same notesSection list the rows come from.
        adapter.setItems(state.notesSection)
        showEmptyState(state.notesSection.isEmpty(), state)
    }
}
