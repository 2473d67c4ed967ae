package com.galnezo.reminderlist.planning.suggestions

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Times of day offered for planning a task on a date.
 */
interface SuggestionSource {
    /**
     * The latest minute of the day a suggestion may take.
     */
    fun currentMinuteOfDay(): Int

    /**
     * The slots of the day, earliest first.
     */
    suspend fun suggestDateTimes(date: LocalDate): List<LocalTime>

    /**
     * False when a pending task is already planned in the hour of the time on that date.
     */
    suspend fun isSlotFree(date: LocalDate, time: LocalTime): Boolean
}
