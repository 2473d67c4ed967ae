/*
 * Describes how one kind of timeline differs from the others: which content it shows, whether its
 * range is fixed, which result-bus changes reload it, how preferences shape its config and state,
 * and which queries it builds for the first load and for date ranges.
 */
package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import com.galnezo.reminderlist.features.timeline.repository.TimelineQuery
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import org.threeten.bp.LocalDate

interface TimelineStrategy {
    val source: NoteScreen
    fun showsReminders(): Boolean
    fun showsDrafts(): Boolean
    fun showsCalendarEvents(): Boolean
    fun hasFixedRange(): Boolean

    /**
     * Whether reminder and calendar changes posted on the result bus reload this timeline.
     */
    fun reloadsOnReminderChanges(): Boolean
    fun reloadsOnCalendarChanges(): Boolean

    fun getConfiguration(prefs: AppPreferences): TimelineConfig
    /**
     * Takes the current state and returns the state to use after the strategy applies preference
     * values to it.
     */
    fun applyPreferences(prefs: AppPreferences, uiState: TimelineState): TimelineState

    /**
     * Builds the first query from the Initialize action instead of from a TimelineState.
     */
    fun buildInitialState(action: TimelineAction.Initialize): TimelineQuery
    fun rangeQuery(start: LocalDate, end: LocalDate): TimelineQuery
    fun buildDateRangeQuery(
        start: LocalDate,
        end: LocalDate,
        includeEmpty: Boolean,
    ): TimelineQuery

    // Strategies without search support return no query.
    fun buildSearchQuery(query: String): TimelineQuery? = null
}
