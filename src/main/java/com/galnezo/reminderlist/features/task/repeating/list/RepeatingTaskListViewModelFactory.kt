/*
 * Supplies a new RepeatingTaskListViewModel to the lifecycle provider, casting it to whatever
 * class was requested without checking.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RepeatingTaskListViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return RepeatingTaskListViewModel() as T
    }
}
