/*
 * Gives ViewModelProvider a new RepeatingTaskViewModel for every request, whatever class is asked
 * for.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RepeatingTaskViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return RepeatingTaskViewModel() as T
    }
}
