/*
 * Shows the matching tags as a vertical list inside this section's recycler view. The list is
 * refilled on each rendered state, and the section switches to the empty state when no tags match.
 */
package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import app.theme.DimensHelper
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.tags.select.TagListAdapter

class SearchTagsViewHolder(
    view: ViewGroup,
    data: LiveData<SearchState>,
    openTag: (MiniTag) -> Unit
) : SearchSectionHolder(view, data) {

    /**
     * The second callback does nothing, and openTag is handed through unchanged.
     */
    private val adapter = TagListAdapter(view.context, {}, openTag)

    init {
        getRecyclerView().layoutManager = LinearLayoutManager(view.context)
        getRecyclerView().adapter = adapter
        setHorizontalPadding(DimensHelper.dpToPx(view, 16))
        setVerticalPadding(DimensHelper.dpToPx(view, 8))
    }

    override fun render(state: SearchState) {
        adapter.setItems(state.tags)
        showEmptyState(state.tags.isEmpty(), state)
    }
}
