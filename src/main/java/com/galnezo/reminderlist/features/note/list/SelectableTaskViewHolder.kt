/*
 * Puts a TaskItemViewHolder inside a BaseNoteViewHolder on the common task layout and routes its
 * taps by TitleEditor.isEditable(). While editable, tag and row taps set a title; otherwise they
 * go to the TagListener. Checkbox taps always go to toggleTaskStatus.
 */
package com.galnezo.reminderlist.features.note.list

import android.view.ViewGroup
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.logDebug

internal class SelectableTaskViewHolder(parent: ViewGroup,
                                        private val callback: TagListener,
                                        selectionCallback: TitleEditor)
    : BaseNoteViewHolder(parent, R.layout.common_task_item_layout) {

    private val taskItemViewHolder = TaskItemViewHolder(itemView as ViewGroup, { tag ->
        if (selectionCallback.isEditable()) {
            // In editable mode the tapped tag is ignored and getDescription() supplies the title;
            // a null result sets nothing.
            getDescription().also { label ->
                if (label != null) selectionCallback.setTitle(label)
            }
        } else callback.onTagSelected(tag)
    }, { note ->
        logDebug { "open unplanned task: - selected: " + selectionCallback.isEditable() }

        if (selectionCallback.isEditable()) {
            selectionCallback.setTitle(note.label)
        } else callback.onSortReset(note)

    }, callback::toggleTaskStatus)

    /**
     * The base binding runs first, then the inner holder fills the row.
     */
    override fun bindItem(item: ListTask, selected: Boolean?) {
        super.bindItem(item, selected)
        taskItemViewHolder.bind(item)
    }
}
