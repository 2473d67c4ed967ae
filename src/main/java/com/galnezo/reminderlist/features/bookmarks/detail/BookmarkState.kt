package com.galnezo.reminderlist.features.bookmarks.detail

import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.note.ChecklistState
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState

/**
 * State of the bookmark add/edit screen.
 */
data class BookmarkState(
    val initialized: Boolean = false,
    val mode: BookmarkDetailMode = BookmarkDetailMode.CREATE,
    val bookmark: BookmarkItem = emptyBookmark(),
    val priority: Priority = Priority.UNPRIORITZED,
    val tags: ManageTagsState = ManageTagsState(),
    val checklist: ChecklistState = ChecklistState(),
    val savedTitle: String = "",
    val savedDescription: String = "",
)
