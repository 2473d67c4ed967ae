/*
 * Shows one date row: bind stores the Date entry and fills the date and day text views, and a row
 * click passes that stored entry to onItemSelected.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import android.widget.TextView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.Date

class DateItemViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineEntry3) -> Unit
) : TimelineViewHolder(parent.inflate(R.layout.timeline_date_item_layout)) {
    /**
     * Null until the first bind, so clicks before then are ignored and getItemKey returns null.
     */
    private var dateItem: Date? = null

    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val dayView: TextView = itemView.findViewById(R.id.day)

    init {
        itemView.setOnClickListener {
            dateItem?.also { onItemSelected(it) }
        }
    }

    override fun bind(item: TimelineEntry3, isSelected: Boolean) {
        // Throws ClassCastException for any entry that is not a Date.
        item as Date
        dateItem = item
        dateView.text = item.printDate
        dayView.text = item.printDay
    }

    /**
     * The key is the entry's date as text.
     */
    override fun getItemKey(): String? = dateItem?.date?.toString()
}
