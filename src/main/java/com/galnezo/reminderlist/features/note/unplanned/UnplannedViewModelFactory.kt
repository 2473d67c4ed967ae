/*
 * Creates an UnplannedTasksViewModel from the shared note and board repository instances, whatever
 * modelClass is requested, and casts it to the requested type.
 */
package com.galnezo.reminderlist.features.note.unplanned

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository

class UnplannedViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return UnplannedTasksViewModel(
            DbNoteRepository.getInstance(),
            DbBoardRepository.getInstance()
        ) as T
    }
}
