/*
 * Lists the actions the tag list screen can send. LoadState starts the screen with pre-selected
 * ids and a mode, three events carry one MiniTag, UpdateQuery carries search text and Dismiss
 * carries no data.
 */
package com.galnezo.reminderlist.features.tags.select

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class TagListEvent : UiAction {
    data class LoadState(
        val preSelectedIds: List<String>,
        val mode: TagSelectMode
    ) : TagListEvent()

    data class RemoveTag(val tag: MiniTag) : TagListEvent()
    data class AddTag(val tag: MiniTag) : TagListEvent()
    data class TagTapped(val tag: MiniTag) : TagListEvent()
    data class UpdateQuery(val query: String) : TagListEvent()
    object Dismiss : TagListEvent()
}
