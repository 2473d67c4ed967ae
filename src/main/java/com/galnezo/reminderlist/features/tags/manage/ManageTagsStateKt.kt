/*
 * Helpers over ManageTagsState that report pending edits, merge them into a selection, and build
 * maps keyed by tag id.
 */
package com.galnezo.reminderlist.features.tags.manage

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.note.mergeTagMaps

/**
 * Looks only at pending edits, so a state with existing tags but empty add and remove maps returns
 * false.
 */
fun ManageTagsState.hasChanges(): Boolean = tagsToAdd.isNotEmpty() || tagsToRemove.isNotEmpty()

fun ManageTagsState.selectedTags(): Map<String, MiniTag> =
    mergeTagMaps(resource = existing, add = tagsToAdd, remove = tagsToRemove)

/**
 * Keys by id; if two tags share an id, the one met later in the set's iteration wins.
 */
fun Set<MiniTag>.toMap(): Map<String, MiniTag> = this.map { it.id to it }.toMap()
