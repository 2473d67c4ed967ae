/*
 * Returns a new StatsDetailsViewModel for every request, ignoring modelClass and casting the
 * result to T unchecked.
 */
package com.galnezo.reminderlist.features.stats.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StatsDetailsViewModelFactory() : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StatsDetailsViewModel() as T
}
