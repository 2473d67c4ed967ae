/*
 * Immutable snapshot of the tag list screen, holding the ids, tags, query, mode and loading flags.
 */
package com.galnezo.reminderlist.features.tags.select

import com.galnezo.reminderlist.core.db.entity.MiniTag

/**
 * The default mode here is SELECT, while TagListAdapter starts in VIEW until its mode is set.
 */
data class TagListState(
    val initialized: Boolean = false,
    val preSelectedIds: List<String> = emptyList(),
    val selectedTags: Set<MiniTag> = emptySet(),
    val allTags: List<MiniTag> = emptyList(),
    val loadedPreSelected: Boolean = false,
    val query: String = "",
    val mode: TagSelectMode = TagSelectMode.SELECT
)
