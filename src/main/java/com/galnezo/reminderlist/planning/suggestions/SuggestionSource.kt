package com.galnezo.reminderlist.planning.suggestions

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Free times of a day for planning a task.
 */
interface SuggestionSource {

    /**
     * The last minute of the day that a suggestion may take.
     */
    fun currentMinuteOfDay(): Int

    /**
     * The times of the day's slots that no task takes, in order.
     */
    suspend fun suggestDateTimes(date: LocalDate): List<LocalTime>

    suspend fun isSlotFree(date: LocalDate, time: LocalTime): Boolean
}
