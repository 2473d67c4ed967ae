/*
 * Adds a completion checkbox to the note row. bind calls the parent bind, records the item, and
 * sets the check from taskStatus being DONE. A checkbox tap plays the task sound only for an item
 * not yet completed, then calls toggleTaskStatus through withDelay(300) on the item from the
 * latest bind.
 */
package com.galnezo.reminderlist.features.note.list

import android.view.ViewGroup
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.note.ItemStatus
import com.galnezo.reminderlist.features.timeline.widget.TaskCheckHolder
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.util.withDelay

class TaskItemViewHolder(
    itemView: ViewGroup,
    openTag: (MiniTag) -> Unit,
    openNote: (ListTask) -> Unit,
    private val toggleTaskStatus: (ListTask) -> Unit
) : NoteItemViewHolder(itemView, openTag, openNote) {

    private val taskCheckView = TaskCheckHolder(itemView, true) {
        updateTaskStatus()
    }

    /**
     * This is separate from the parent's private currentItem, and the checkbox handler reads only
     * this one.
     */
    private var currentItem: ListTask? = null

    override fun bind(item: ListTask) {
        super.bind(item)
        currentItem = item

        // The check state follows DONE, while the sound decision in updateTaskStatus uses
        // isCompleted.
        taskCheckView.setCompleted(item.taskStatus == ItemStatus.DONE)
    }

    private fun updateTaskStatus() {
        currentItem?.also { item ->
            if (!item.isCompleted) {
                ReminderSounds.reminderSounds.playTaskSound()
            }
            withDelay(300) { toggleTaskStatus(item) }
        }
    }
}
