package com.galnezo.reminderlist.features.checklist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository

/**
 * Returns a ChecklistViewModel built on DbChecklistRepository.getInstance() for any requested
 * class, using an unchecked cast to T.
 */
class ChecklistViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChecklistViewModel(DbChecklistRepository.getInstance()) as T
    }
}
