/*
 * Returns a new CalendarSyncViewModel for whatever modelClass is requested, through an unchecked
 * cast.
 */
package com.galnezo.reminderlist.features.calendar.sync

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class CalendarSyncViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CalendarSyncViewModel() as T
    }
}
