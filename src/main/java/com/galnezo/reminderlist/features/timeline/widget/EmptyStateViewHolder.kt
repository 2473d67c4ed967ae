/*
 * Fills the timeline's empty-state row by inflating one of two layouts into a LazyViewContainer,
 * chosen by the entry's onboarding flag. The item key is a constant string.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import app.theme.fromCharSequence
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.EmptyState
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.EmptyPageView
import com.galnezo.reminderlist.widgets.LazyViewContainer

class EmptyStateViewHolder(parent: ViewGroup) :
    TimelineViewHolder(parent.inflate(R.layout.timeline_empty_state_item_layout)) {
    /**
     * The inflated root must be a LazyViewContainer, or this cast fails when the holder is built.
     */
    private val container = itemView as LazyViewContainer

    override fun bind(item: TimelineEntry3, isSelected: Boolean) {
        item as EmptyState
        // Onboarding inflates the info layout with no setup; otherwise the inflated view is cast
        // to EmptyPageView and given a state with the no-data drawable.
        if (item.onboarding) {
            container.inflate(R.layout.timeline_empty_info_layout) { }
        } else {
            container.inflate(R.layout.empty_page_view) {
                (it as EmptyPageView).setState(
                    EmptyPageState(
                        fromCharSequence(""),
                        fromCharSequence(""), R.drawable.ic_undraw_no_data_qbuo
                    )
                )
            }
        }
    }

    override fun getItemKey(): String = "empty-state"
}
