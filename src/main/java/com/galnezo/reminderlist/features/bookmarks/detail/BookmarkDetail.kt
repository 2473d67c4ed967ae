/*
 * Builds a blank bookmark and decides whether the bookmark editor holds unsaved edits. In create
 * mode any non-blank title or description counts. Otherwise a title, description or priority that
 * differs from the stored bookmark counts, and tag edits count in both modes. The three-argument
 * form also reports a change when the caller's tagChanges flag is set.
 */
package com.galnezo.reminderlist.features.bookmarks.detail

import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.tags.manage.hasChanges

fun emptyBookmark(): BookmarkItem = createBlankBookmark()

private fun createBlankBookmark(): BookmarkItem {
    return BookmarkItem(
        id = "",
        title = "",
        description = "",
        priority = Priority.UNPRIORITZED,
    )
}

fun BookmarkState.hasChanges(title: String, description: String): Boolean {
    val fieldsChanged = if (mode == BookmarkDetailMode.CREATE) {
        title.isNotBlank() || description.isNotBlank()
    } else {
        bookmark.title != title || bookmark.description != description || bookmark.priority != priority
    }
    // Tag edits count as changes even when the text fields are untouched
    return fieldsChanged || tags.hasChanges()
}

fun BookmarkState.hasChanges(
    title: String,
    description: String,
    tagChanges: Boolean,
): Boolean {
    if (hasChanges(title, description)) return true
    return tagChanges
}
