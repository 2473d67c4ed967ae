/*
 * Tag detail screen state; a null tag means a new, unsaved tag.
 */
package com.galnezo.reminderlist.features.tags.detail

import com.galnezo.reminderlist.core.db.entity.Tag

data class TagDetailState(
    val initialized: Boolean = false,
    val tag: Tag? = null,
    val tagColor: String? = null
)
