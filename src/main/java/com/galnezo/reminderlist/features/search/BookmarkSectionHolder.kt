/*
 * Shows the templates of each search state through BookmarkListAdapter, which is given this
 * holder's recycler view. Each render submits the state's bookmarks, and the empty state follows
 * from the same list.
 */
package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.bookmarks.list.BookmarkListAdapter

/**
 * The templates found, shown as in the template list (no create button).
 */
class BookmarkSectionHolder(
    view: ViewGroup,
    data: LiveData<SearchState>,
    openBookmark: (BookmarkItem) -> Unit,
    exportBookmark: (BookmarkItem) -> Unit,
    openTag: (MiniTag) -> Unit,
) : SearchSectionHolder(view, data) {

    /**
     * The adapter receives the recycler view itself, so this holder sets no layout manager or
     * adapter of its own.
     */
    private val adapter = BookmarkListAdapter(
        view.context,
        getRecyclerView(),
        false,
        openBookmark,
        exportBookmark,
        openTag
    )

    override fun render(state: SearchState) {
        // This adapter takes new results through submitBookmarks rather than setItems.
        adapter.submitBookmarks(state.bookmarks)
        showEmptyState(state.bookmarks.isEmpty(), state)
    }
}
