/*
 * Builds TagDetailViewModel, wiring in the database tag repository, the app dependencies as the
 * notice listener and the analytics tracker. It ignores modelClass and casts the result to T.
 */
package com.galnezo.reminderlist.features.tags.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker

class TagDetailViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val tagRepository = DbTagRepository.getInstance()

        return TagDetailViewModel(
            tagRepository,
            ReflogApp.requireInstance().dependencies,
            AnalyticsTracker.instance
        ) as T
    }

}
