/*
 * Immutable snapshot of the tag picker: a load flag plus id-keyed maps of all, recent and selected
 * tags.
 */
package com.galnezo.reminderlist.features.tags.manage

import com.galnezo.reminderlist.core.db.entity.MiniTag

internal data class SelectTagsState(
    val initialized: Boolean = false,
    val tags: Map<String, MiniTag> = emptyMap(),
    val recentTags: Map<String, MiniTag> = emptyMap(),
    val selectedTags: Map<String, MiniTag> = emptyMap()
) {
    /**
     * Prints the fields under the name State.
     */
    override fun toString(): String =
        "State(initialized=$initialized, tags=$tags, recentTags=$recentTags, selectedTags=$selectedTags)"
}
