/*
 * Immutable list state; initialized turns true after the first reload, and a blank query lists
 * every bookmark.
 */
package com.galnezo.reminderlist.features.bookmarks.list

import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem

data class BookmarkListState(
        val initialized: Boolean = false,
        val bookmarks: List<BookmarkItem> = emptyList(),
        val query: String = ""
)
