/*
 * Shows the add-task row. Each bind stores the entry for the click handler and hides the connector
 * line when the entry is marked as the end.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class TimelineAddTaskViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineEntry3) -> Unit
) : TimelineViewHolder(parent.inflate(R.layout.timeline_add_task_today_item_layout)) {

    private val lineView: View = itemView.findViewById(R.id.line)

    private var selectedItem: TimelineEntry3.AddTaskToday? = null

    init {
        // A click before the first bind finds no stored entry and does nothing.
        itemView.setOnClickListener { selectedItem?.let { onItemSelected(it) } }
    }

    override fun bind(item: TimelineEntry3, isMoving: Boolean) {
        val taskToday = item as TimelineEntry3.AddTaskToday
        selectedItem = taskToday

        // Show/hide line for the last item
        lineView.show(!taskToday.end)
    }

    /**
     * The key is fixed and does not depend on the bound entry.
     */
    override fun getItemKey(): String = "add_task_today"
}
