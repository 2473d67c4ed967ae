/*
 * Creates ManageTagsViewModel for ViewModelProvider, as ManageTagsComponent requests it.
 */
package com.galnezo.reminderlist.features.tags.manage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ManageTagsViewModelFactory : ViewModelProvider.Factory {
    /**
     * Returns a ManageTagsViewModel whatever class is asked for; the cast holds only when
     * modelClass is ManageTagsViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ManageTagsViewModel() as T
}
