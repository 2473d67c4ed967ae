/*
 * Computes RecyclerView list updates between two timeline entry lists. TimelineDiffCallback
 * decides which items match.
 */
package com.galnezo.reminderlist.features.timeline.adapter

import androidx.recyclerview.widget.DiffUtil
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.widget.TimelineDiffCallback

class TimelineDiffer : DiffCalculator {
    override fun calculateDiff(
        old: List<TimelineEntry3>,
        new: List<TimelineEntry3>
    ): DiffUtil.DiffResult {
        // Move detection is on, so reordered entries are reported as moves rather than removals
        // and inserts.
        return DiffUtil.calculateDiff(
            TimelineDiffCallback(old, new),
            true
        )
    }
}
