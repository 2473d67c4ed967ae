/*
 * Supplies BookmarkListViewModel backed by the DbBookmarkRepository instance, cast to the
 * ViewModel type the provider asked for.
 */
package com.galnezo.reminderlist.features.bookmarks.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.core.db.repository.DbBookmarkRepository

class BookmarkListViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BookmarkListViewModel(DbBookmarkRepository.getInstance()) as T
    }

}
