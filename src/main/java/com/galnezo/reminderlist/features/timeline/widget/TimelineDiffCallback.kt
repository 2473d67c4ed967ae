/*
 * Compares two timeline lists for DiffUtil. Entries with equal keys count as the same item, and
 * only those pairs are then checked with equals to decide whether the row must be rebound.
 */
package com.galnezo.reminderlist.features.timeline.widget

import androidx.recyclerview.widget.DiffUtil
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class TimelineDiffCallback(
    private val oldItems: List<TimelineEntry3>,
    private val newItems: List<TimelineEntry3>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size
    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].key == newItems[newItemPosition].key
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
