package com.galnezo.reminderlist.common.suggestions

import com.galnezo.reminderlist.planning.suggestions.DefaultSuggestionSource
import com.galnezo.reminderlist.planning.suggestions.SuggestionSource
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Times to suggest for a task on a date, from the free slots of the day's pending tasks.
 */
class TimeSuggestionProvider(
    private val source: SuggestionSource = DefaultSuggestionSource(true),
) {
    val startMinute: Int = DefaultSuggestionSource.START_MINUTE

    val endMinute: Int get() = source.currentMinuteOfDay()

    /**
     * Without a start time, every free time of the day. A start time that is free needs no
     * suggestion; a taken one gives the free times after it.
     */
    suspend fun getSuggestions(date: LocalDate, startTime: LocalTime? = null): List<LocalTime> {
        if (startTime == null) return source.suggestDateTimes(date)
        if (source.isSlotFree(date, startTime)) return emptyList()
        return source.suggestDateTimes(date).filter { it > startTime }
    }
}
