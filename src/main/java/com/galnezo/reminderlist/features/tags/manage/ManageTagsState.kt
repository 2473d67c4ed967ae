/*
 * Holds the tags already attached plus pending additions and removals, each as a map keyed by
 * string.
 */
package com.galnezo.reminderlist.features.tags.manage

import com.galnezo.reminderlist.core.db.entity.MiniTag

data class ManageTagsState(
    val initialized: Boolean = false,
    val existing: Map<String, MiniTag> = emptyMap(),
    val tagsToAdd: Map<String, MiniTag> = emptyMap(),
    val tagsToRemove: Map<String, MiniTag> = emptyMap(),
)
