/*
 * Row holder for repeating task entries, built on the compact sections and the repeating task
 * layout. bind forwards the entry to the base class with animation off, stores it, and lets
 * TagsHolder render its tags. getItemKey combines the task id and date, so occurrences of one task
 * on different dates get different keys.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineSectionPresets

class TimelineRepeatingTaskViewHolder(parent: ViewGroup, onItemSelected: (TimelineEntry3) -> Unit, onTagSelected: (MiniTag) -> Unit) :
    BaseTimelineViewHolder(
        parent, onItemSelected,
        TimelineSectionPresets.INSTANCE.compactSections,
        R.layout.timeline_repeating_task_item_layout
    ) {

    private var item: TimelineEntry3.RepeatingTaskEntry? = null
    private val tagsHolder = TagsHolder(itemView, onTagSelected)

    override fun bind(item: TimelineEntry3, animate: Boolean) {
        super.bind(item, false)
        // The cast throws ClassCastException if this holder is handed any other entry type.
        this.item = item as TimelineEntry3.RepeatingTaskEntry
        tagsHolder.bind(item)
    }

    override fun getItemKey(): String? {
        return "${item?.taskId}-${item?.date}"
    }
}
