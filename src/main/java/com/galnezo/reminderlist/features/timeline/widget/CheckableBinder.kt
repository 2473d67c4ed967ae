/*
 * Links a TaskCheckHolder to the bound timeline entry. bind sets the check state from
 * TimelineActivatable.isActive. A tap plays a task or checklist sound when an inactive entry is
 * checked, then reports the entry to onTaskStatusUpdate after 100 ms on the main thread.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import com.galnezo.reminderlist.features.timeline.TimelineActivatable
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.sounds.ReminderSounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CheckableBinder(
    itemView: View,
    private val onTaskStatusUpdate: (item: TimelineEntry3) -> Unit,
) {
    private val checkableView = TaskCheckHolder(itemView, false) { updateTaskStatus() }

    private var currentEntry: TimelineEntry3? = null

    fun bind(item: TimelineEntry3) {
        // Cleared first so that a non-activatable entry leaves no stale entry behind, and a tap
        // then reports nothing.
        currentEntry = null

        if (item !is TimelineActivatable)
            return
        currentEntry = item

        checkableView.setCompleted(item.isActive)
    }

    private fun updateTaskStatus() {
        // The sound plays only when the entry is not yet active, that is, when it is being checked
        // rather than unchecked.
        currentEntry?.takeIf { it is TimelineActivatable && !it.isActive }?.apply {
            when (this) {
                is TimelineEntry3.TaskEntry -> ReminderSounds.reminderSounds.playTaskSound()
                is TimelineEntry3.ChecklistItemEntry -> ReminderSounds.reminderSounds
                    .playChecklistSound()
                else -> Unit
            }
        }

        val tappedEntry = currentEntry
        GlobalScope.launch(Dispatchers.Main) {
            // The entry is taken before this 100 ms pause, so the callback gets the entry bound at
            // tap time.
            delay(100L)
            tappedEntry?.let(onTaskStatusUpdate::invoke)
        }
    }
}
