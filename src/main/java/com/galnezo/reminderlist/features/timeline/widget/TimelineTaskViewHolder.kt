/*
 * Row holder for one-off task entries that adds a completion checkbox through CheckableBinder on
 * top of the tag item holder. bind keeps the typed entry and hands the base class the result of
 * toEntry. It then binds the checkbox state, and status changes are reported through
 * onTaskStatusUpdate.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.toEntry
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider

class TimelineTaskViewHolder(
    parent: ViewGroup, onItemSelected: (TimelineEntry3) -> Unit,
    onTagSelected: (MiniTag) -> Unit,
    onTaskStatusUpdate: (TimelineEntry3) -> Unit,
) : TimelineTagItemViewHolder(
    parent,
    onItemSelected,
    onTagSelected,
    R.layout.timeline_task_item_layout
), ItemHeaderProvider {

    private val statusBinder = CheckableBinder(itemView, onTaskStatusUpdate)

    private var currentItem3: TimelineEntry3.TaskEntry? = null

    override fun bind(currentItem: TimelineEntry3, animate: Boolean) {
        // The cast throws ClassCastException for any other entry type.
        this.currentItem3 = currentItem as TimelineEntry3.TaskEntry
        super.bind(currentItem.toEntry(), animate)

        statusBinder.bind(currentItem)
    }

    override fun getItemKey(): String? {
        return currentItem3?.isEntry
    }
}
