package com.galnezo.reminderlist.features.timeline.adapter

import androidx.recyclerview.widget.DiffUtil
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

/**
 * Computes the changes from one built timeline to the next, for the adapter to animate.
 */
interface DiffCalculator {
    fun calculateDiff(
        old: List<TimelineEntry3>,
        new: List<TimelineEntry3>
    ): DiffUtil.DiffResult
}
