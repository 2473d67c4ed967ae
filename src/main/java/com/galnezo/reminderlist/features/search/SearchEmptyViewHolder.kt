package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData

/**
 * A section holder that shows no content.
 */
class SearchEmptyViewHolder(
    view: ViewGroup,
    data: LiveData<SearchState>
) : SearchSectionHolder(view, data) {
    override fun render(state: SearchState) {
        // This section shows nothing from the state.
    }
}
