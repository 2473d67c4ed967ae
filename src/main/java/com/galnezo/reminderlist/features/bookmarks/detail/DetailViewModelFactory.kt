/*
 * Hands ViewModelProvider a BookmarkDetailViewModel wired to the bookmark and checklist
 * repositories from their getInstance calls, the app's dependencies and the analytics tracker.
 * modelClass is never consulted, so whatever class is requested receives this view model, cast to
 * T.
 */
package com.galnezo.reminderlist.features.bookmarks.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbBookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker

class DetailViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BookmarkDetailViewModel(
            DbBookmarkRepository.getInstance(),
            DbChecklistRepository.getInstance(),
            ReflogApp.requireInstance().dependencies,
            AnalyticsTracker.instance
        ) as T
    }
}
