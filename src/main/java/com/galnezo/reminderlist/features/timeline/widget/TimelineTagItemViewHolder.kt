package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.Entry
import com.galnezo.reminderlist.features.timeline.TimelineSectionPresets
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider

open class TimelineTagItemViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineEntry3) -> Unit,
    onTagSelected: (MiniTag) -> Unit,
    @LayoutRes layout: Int = R.layout.timeline_item_layout
) : BaseTimelineViewHolder(
    parent, onItemSelected, TimelineSectionPresets.INSTANCE.allSections, layout
), ItemHeaderProvider {

    /**
     * lineView is set by BaseTimelineViewHolder, whose constructor runs before this initializer.
     */
    private val lineHelper = ChecklistLineHelper(lineView)
    private val tagsBinder: TagsHolder = TagsHolder(itemView, onTagSelected)
    private var item: Entry? = null

    override fun bind(item: TimelineEntry3, isSelected: Boolean) {
        // The base bind runs before the Entry cast, so it also receives whatever entry is
        // passed in.
        super.bind(item, isSelected)
        item as Entry
        this.item = item

        // The line shows when the item is not the day's last or has checklist items below.
        lineHelper.updateLine(item.end, item.checklistAdded)

        tagsBinder.bind(item)
    }

    /**
     * Null until the first bind.
     */
    override fun getItemKey(): String? = this.item?.isEntry
}
