/*
 * Applies TagAction events to a ManageTagsState and returns a new copy without changing the old
 * one. Each action rewrites entries among three id-keyed maps: existing, tagsToAdd and
 * tagsToRemove. An uninitialized state ignores every action.
 */
package com.galnezo.reminderlist.features.tags.manage

import com.galnezo.reminderlist.core.db.entity.MiniTag

object TagSheetReducer {

    /**
     * Re-adding a tag cancels its pending removal. Existing is not checked, so a tag that already
     * exists is still placed in tagsToAdd.
     */
    private fun addTag(state: ManageTagsState, tag: MiniTag) = state.copy(
        tagsToAdd = state.tagsToAdd + (tag.id to tag),
        tagsToRemove = state.tagsToRemove - tag.id,
    )

    /**
     * Reached through TagDeleted, so the tag is dropped from all three maps.
     */
    private fun removeTag(state: ManageTagsState, tag: MiniTag) = state.copy(
        existing = state.existing - tag.id,
        tagsToRemove = state.tagsToRemove - tag.id,
        tagsToAdd = state.tagsToAdd - tag.id,
    )

    /**
     * Reached through RemoveTag: a pending add is cancelled and the tag is queued for removal.
     */
    private fun moveTag(state: ManageTagsState, tag: MiniTag): ManageTagsState {
        return state.copy(
            tagsToAdd = state.tagsToAdd - tag.id,
            tagsToRemove = state.tagsToRemove + (tag.id to tag),
        )
    }

    /**
     * Replaces an entry only when its id is already a key, so updateTag never adds new ids to any
     * map.
     */
    private fun Map<String, MiniTag>.putIfPresent(tag: MiniTag): Map<String, MiniTag> {
        return if (containsKey(tag.id)) {
            this + (tag.id to tag)
        } else {
            this
        }
    }

    private fun updateTag(state: ManageTagsState, tag: MiniTag): ManageTagsState {
        return state.copy(
            existing = state.existing.putIfPresent(tag),
            tagsToAdd = state.tagsToAdd.putIfPresent(tag),
            tagsToRemove = state.tagsToRemove.putIfPresent(tag),
        )
    }

    // Tags not yet existing become the ones to add; existing tags missing from the set become the ones to remove.
    private fun removeTags(state: ManageTagsState, tags: Set<MiniTag>): ManageTagsState {
        // Example: existing {a, b} with tags {b, c} gives tagsToAdd {c} and tagsToRemove {a}. The
        // earlier pending maps are replaced rather than merged, and existing is left unchanged.
        val tagsToRemove = tags.filter { !state.existing.contains(it.id) }
            .associateBy { it.id }
        val existing = state.existing.filter { entry -> tags.none { it.id == entry.key } }
        return state.copy(
            tagsToAdd = tagsToRemove,
            tagsToRemove = existing,
        )
    }


    fun reduce(state: ManageTagsState, action: TagAction): ManageTagsState {
        if (!state.initialized) {
            return state
        }
        return when (action) {
            is TagAction.AddTag -> action.tag?.let { addTag(state, it) } ?: state
            is TagAction.RemoveTag -> moveTag(state, action.tag)
            is TagAction.TagDeleted -> removeTag(state, action.tag)
            is TagAction.ReplaceTags -> updateTag(state, action.tag)
            is TagAction.UpdateTags -> removeTags(state, action.tags)
        }
    }
}
