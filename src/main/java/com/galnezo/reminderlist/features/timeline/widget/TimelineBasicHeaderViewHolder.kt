/*
 * Shows a section header as plain text and keeps the bound header so its id can serve as the item
 * key.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import android.widget.TextView
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class TimelineBasicHeaderViewHolder(parent: ViewGroup) :
    TimelineViewHolder(parent.inflate(R.layout.timeline_basic_header_item_layout)) {

    /**
     * The root of the inflated layout must itself be a TextView, or this cast throws.
     */
    private val titleView = itemView as TextView
    private var selectedHeader: TimelineEntry3.BasicHeader? = null

    override fun bind(item: TimelineEntry3, isMoving: Boolean) {
        // Binding any entry other than BasicHeader throws ClassCastException here.
        val header = item as TimelineEntry3.BasicHeader
        selectedHeader = header
        // Pass context to resolve the localized header text
        titleView.text = header.header.toString(titleView.context)
    }

    /**
     * Null before the first bind.
     */
    override fun getItemKey(): String? = selectedHeader?._id?.toString()
}
