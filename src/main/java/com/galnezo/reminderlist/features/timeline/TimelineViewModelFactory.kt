/*
 * Builds TimelineViewModel instances for ViewModelProvider, passing on the strategy and builder
 * the factory was given. The remaining dependencies come from app-wide instances: the note
 * repository, the settings preferences, and the app's dependencies used as the event logger. Each
 * create call makes a new legacy repository and a new differ.
 */
package com.galnezo.reminderlist.features.timeline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.features.timeline.adapter.TimelineBuilder
import com.galnezo.reminderlist.features.timeline.adapter.TimelineDiffer
import com.galnezo.reminderlist.features.timeline.repository.LegacyTimelineRepository
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

class TimelineViewModelFactory(
    private val strategy: TimelineStrategy,
    private val timelineBuilder: TimelineBuilder,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val reflogApp = ReflogApp.requireInstance()
        // modelClass is never checked, so the cast is unchecked here and a mismatch surfaces only
        // where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return TimelineViewModel(
            strategy = strategy,
            timelineBuilder = timelineBuilder,
            noteRepository = DbNoteRepository.getInstance(),
            repository = LegacyTimelineRepository(),
            userPreferences = SettingsPreferences.settings,
            timelineDiffCalculator = TimelineDiffer(),
            eventLogger = reflogApp.dependencies,
        ) as T
    }
}
