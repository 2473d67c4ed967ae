/*
 * Builds TimelineActionViewModel from a fresh repository and the shared AnalyticsTracker instance.
 */
package com.galnezo.reminderlist.features.timeline.actions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker

class TimelineViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Whatever modelClass is requested, the result is this view model cast to T.
        return TimelineActionViewModel(
            TimelineActionsRepository(),
            AnalyticsTracker.instance
        ) as T
    }
}
