/*
 * Tells whether the typed text differs from the tag state; with no tag, any non-blank field counts
 * as a change.
 */
package com.galnezo.reminderlist.features.tags.detail

fun TagDetailState.hasChanges(title: String, description: String): Boolean {
    return when (val tag = this.tag) {
        null -> title.isNotBlank() || description.isNotBlank()
        else -> tag.name != title || tag.description != description || tag.color != this.tagColor
    }
}
