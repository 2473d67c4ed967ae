/*
 * Renders the task section by feeding the labeled task list to the adapter inherited from the
 * bulk-selection holder. It shows the empty state when that list is empty.
 */
package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.galnezo.reminderlist.features.note.list.TagListener

class SearchTasksViewHolder(
    view: ViewGroup,
    data: LiveData<SearchState>,
    bulkSelection: BulkSelection,
    callback: TagListener
) : SearchBulkSelectionHolder(view, data, bulkSelection, callback) {

    override fun render(state: SearchState) {
        adapter.setItems(state.tasksSection)
        showEmptyState(state.tasksSection.isEmpty(), state)
    }
}
