/*
 * Renders an entry's tags as badges in a flex container, sorted by name and hidden when there are
 * none. Taps on a badge are forwarded to the onTagSelected callback given at construction.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import app.theme.show as showView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.features.timeline.Titled
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class TagsHolder(itemView: View, onTagSelected: (MiniTag) -> Unit) {

    private val tagsContainer: BadgeFlexView = itemView.findViewById(R.id.tags_container)

    init {
        tagsContainer.tagCallback = { tag, _ -> onTagSelected(tag) }
    }

    /**
     * Entries that are not Titled leave the container unchanged.
     */
    fun bind(item: TimelineEntry3) {
        if (item is Titled) {
            setTags(item.tags)
        }
    }

    fun setTags(tags: Set<MiniTag>) {
        tagsContainer.bindTags(tags.sortedWith(TagNameComparator()))
        tagsContainer.showView(tags.isNotEmpty())
    }

    class TagNameComparator : Comparator<MiniTag> {
        override fun compare(o1: MiniTag, o2: MiniTag): Int {
            // compareValues orders names ascending. Equal names compare as 0, and sortedWith is
            // stable, so such tags keep the order the set iterates them in.
            return compareValues(o1.name, o2.name)
        }
    }
}
