package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import com.galnezo.reminderlist.features.timeline.TimelineActivatable
import com.galnezo.reminderlist.features.timeline.TimelineEntry
import com.galnezo.reminderlist.sounds.ReminderSounds
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.u0

/**
 * Binds a row's check control and reports a tap to onTaskStatusUpdate after a short delay.
 */
class CheckableBinder(
    itemView: View,
    private val onTaskStatusUpdate: (item: TimelineEntry) -> Unit,
) {
    private val checkableView = TaskCheckHolder(itemView, false) { updateTaskStatus() }

    private var currentEntry: TimelineEntry? = null

    fun bind(item: TimelineEntry) {
        // Cleared first so a non-activatable item keeps no entry from the previous bind; taps on
        // it then report nothing.
        currentEntry = null

        if (item !is TimelineActivatable)
            return
        currentEntry = item

        checkableView.setCompleted(item.isActive)
    }

    private fun updateTaskStatus() {
        // A sound plays only for an entry whose isActive is false.
        currentEntry?.takeIf { it is TimelineActivatable && !it.isActive }?.apply {
            when (this) {
                is TimelineEntry.TaskEntry -> ReminderSounds.getInstance().playTaskSound()
                is TimelineEntry.ChecklistItemEntry -> ReminderSounds.getInstance()
                    .playChecklistSound()
            }
        }

        GlobalScope.launch(u0.c()) {
            // The entry is read after this 100 ms pause, so the callback gets whatever is bound at
            // that moment.
            delay(100L)
            currentEntry?.let(onTaskStatusUpdate::invoke)
        }
    }
}
