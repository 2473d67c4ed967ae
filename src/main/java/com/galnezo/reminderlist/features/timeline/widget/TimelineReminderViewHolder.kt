/*
 * Row holder for reminder entries on the timeline, using the reminder layout and the fallback
 * sections, with tag badges handled by TagsHolder. bind always passes false for animate to the
 * base class. It keeps the entry so getItemKey can build a key from the reminder id and date.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineSectionPresets

class TimelineReminderViewHolder(parent: ViewGroup, onItemSelected: (TimelineEntry3) -> Unit, onTagSelected: (MiniTag) -> Unit) :
    BaseTimelineViewHolder(
        parent, onItemSelected,
        TimelineSectionPresets.INSTANCE.fallbackSections,
        R.layout.timeline_reminder_item_layout
    ) {

    private var item: TimelineEntry3.ReminderEntry? = null
    private val tagsHolder = TagsHolder(itemView, onTagSelected)

    override fun bind(item: TimelineEntry3, animate: Boolean) {
        super.bind(item, false)
        // The cast throws ClassCastException if this holder is handed any other entry type.
        this.item = item as TimelineEntry3.ReminderEntry
        tagsHolder.bind(item)
    }

    override fun getItemKey(): String? {
        // Before the first bind both parts print as null, giving "null-null".
        return "${item?.reminderId}-${item?.date}"
    }
}
