/*
 * Builds TagListViewModel from the database tag repository, the TagSyncRepository instance and the
 * app's dependencies as event logger, and passes allowSelect through. modelClass is never checked,
 * so the model is cast to whatever type is asked for.
 */
package com.galnezo.reminderlist.features.tags.select

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.networking.sync2.TagSyncRepository

class TagListViewModelFactory( private val allowSelect: Boolean) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val repository = DbTagRepository.getInstance()
            val viewModel = TagListViewModel(allowSelect, repository, TagSyncRepository.instance,
                ReflogApp.requireInstance().dependencies)
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
    }
}
