/*
 * Ignores modelClass and builds a SearchViewModel with no arguments, cast to T, so it fits only
 * requests for SearchViewModel.
 */
package com.galnezo.reminderlist.features.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SearchViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SearchViewModel(
        ) as T
    }
}
