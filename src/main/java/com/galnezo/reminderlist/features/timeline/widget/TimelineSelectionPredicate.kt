/*
 * Allows the selection library to pick only positions and keys that resolve to TaggedItem entries
 * in the adapter. An empty key is always allowed, and a key absent from the list is refused.
 */
package com.galnezo.reminderlist.features.timeline.widget

import com.galnezo.reminderlist.widgets.drag.TaggedItem
import com.galnezo.reminderlist.widgets.selection.ConditionalSelectionPredicate

class TimelineSelectionPredicate(
    private val adapter: TimelineAdapter
) : ConditionalSelectionPredicate<String>() {
    override fun canSelectPosition(position: Int): Boolean = adapter.getItem(position) is TaggedItem
    override fun canSelectItem(key: String): Boolean {
        if (key.isEmpty()) return true

        val position = adapter.positionOfKey(key)
        return position >= 0 && adapter.getItem(position) is TaggedItem
    }
}
