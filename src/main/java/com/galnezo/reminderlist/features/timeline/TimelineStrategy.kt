package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import com.galnezo.reminderlist.features.timeline.repository.TimelineQuery
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import org.threeten.bp.LocalDate

/**
 * Each implementation supplies the config, queries and flags for one kind of timeline, so callers
 * never branch on the kind.
 */
interface TimelineStrategy {
    val source: NoteScreen
    val isPrimary: Boolean
    val isExpanded: Boolean
    val isEditing: Boolean
    val isInitialized: Boolean
    val isDayView: Boolean

    /**
     * Whether loading toward the future or the past has run out.
     */
    val isFutureEndReached: Boolean
    val isPastEndReached: Boolean

    fun loadConfig(prefs: AppPreferences): TimelineConfig
    /**
     * Returns a new state built from prefs and uiState. TimelineState is immutable, so nothing is
     * changed in place.
     */
    fun updateState(prefs: AppPreferences, uiState: TimelineState): TimelineState

    fun buildInitialQuery(action: TimelineAction.InitializeAction): TimelineQuery
    fun buildDateQuery(start: LocalDate, end: LocalDate): TimelineQuery
    fun buildDateRangeQuery(
        start: LocalDate,
        end: LocalDate,
        includeEmpty: Boolean,
    ): TimelineQuery

    // Strategies without search support return no query.
    fun buildSearchQuery(query: String): TimelineQuery? = null
}
