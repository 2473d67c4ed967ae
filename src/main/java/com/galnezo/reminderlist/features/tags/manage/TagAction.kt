/*
 * UI actions for changing a tag selection. TagDeleted and ReplaceTags also count as transient
 * events, and AddTag's tag is mutable and may be null.
 */
package com.galnezo.reminderlist.features.tags.manage

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.entity.MiniTag

sealed class TagAction : UiAction {
    data class AddTag(var tag: MiniTag? = null) : TagAction()
    data class RemoveTag(val tag: MiniTag) : TagAction()
    data class TagDeleted(val tag: MiniTag) : TagAction(), TransientEvent
    data class UpdateTags(val tags: Set<MiniTag>) : TagAction()
    data class ReplaceTags(val tag: MiniTag) : TagAction(), TransientEvent
}
