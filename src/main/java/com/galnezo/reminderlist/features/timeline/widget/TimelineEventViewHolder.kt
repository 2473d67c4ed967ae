/*
 * Binds an event row on top of the shared timeline holder. It then tints the icon and the
 * connector line with the event's color, or with the theme's secondary color when the event has
 * none.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.theme.resolveColor
import app.theme.setTintColor
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineSectionPresets

/**
 * View holder for events at timeline.
 */
class TimelineEventViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineEntry3) -> Unit
) : BaseTimelineViewHolder(parent, onItemSelected,
    TimelineSectionPresets.INSTANCE.fallbackSections,
    R.layout.timeline_event_item_layout) {

    private val iconView = itemView.findViewById<ImageView>(R.id.event_icon)

    /**
     * The accent is resolved from the theme once per holder, not on each bind.
     */
    private val accent = itemView.resolveColor(R.attr.colorSecondary)

    private var selectedEvent: TimelineEntry3.EventInstanceEntry? = null

    init {
        itemView.findViewById<TextView>(R.id.description).maxLines = 5
    }

    override fun bind(item: TimelineEntry3, isMoving: Boolean) {
        // The base bind runs first and always receives false for isMoving.
        super.bind(item, false)
        val event = item as TimelineEntry3.EventInstanceEntry
        selectedEvent = event

        // Tint icon and timeline line with event color
        val eventColor = event.color ?: accent
        iconView.setTintColor(eventColor)
        lineView.setBackgroundColor(eventColor)
    }

    /**
     * Before the first bind every part is null, which gives the key null-null-null.
     */
    override fun getItemKey(): String =
        "${selectedEvent?.itemId}-${selectedEvent?.eventId}-${selectedEvent?.startAt}"
}
