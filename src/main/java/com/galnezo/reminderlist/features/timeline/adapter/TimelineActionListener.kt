package com.galnezo.reminderlist.features.timeline.adapter

import com.galnezo.reminderlist.features.timeline.TimelineEntry3

/**
 * Receives the taps on timeline rows: onEntryClick for the check control, onEntryAction for the
 * row itself.
 */
interface TimelineActionListener {
    fun onEntryClick(entry: TimelineEntry3)
    fun onEntryAction(entry: TimelineEntry3)
}
