/*
 * Suggests free times in a day by loading that day's timed notes and leaving out every fixed slot
 * that lies near one of them. suggestDateTimes and isSlotFree both use takenMinutes, so both apply
 * the same distance rule to the same query.
 */
package com.galnezo.reminderlist.planning.suggestions

import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.util.toMinuteOfDay
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import kotlin.math.abs

/**
 * Slots of SLOT_MINUTES from START_MINUTE to END_MINUTE. A slot is taken by a task with a time
 * less than SLOT_MINUTES away from it; with pendingOnly, done tasks take no slot.
 */
class DefaultSuggestionSource(
    private val pendingOnly: Boolean,
    private val repository: NoteRepository = DbNoteRepository.getInstance(),
) : SuggestionSource {

    companion object {
        const val START_MINUTE = 8 * 60
        const val END_MINUTE = 22 * 60
        const val SLOT_MINUTES = 30
    }

    /**
     * Always returns the end of the window, regardless of the real clock.
     */
    override fun currentMinuteOfDay(): Int = END_MINUTE

    private suspend fun takenMinutes(date: LocalDate): List<Int> {
        val zone = ZoneId.systemDefault()
        // The range runs from the start of date to the start of the next day in the system zone,
        // in epoch seconds.
        val params = NoteQueryParams.TimedQueryParams.TimestampRangeParams(
            date.atStartOfDay(zone).toEpochSecond(),
            date.plusDays(1).atStartOfDay(zone).toEpochSecond(),
            true,
            pendingOnly
        )
        // Notes without a timestamp take no slot.
        return repository.loadNotes(params).mapNotNull { it.timestamp?.time?.toMinuteOfDay() }
    }

    override suspend fun suggestDateTimes(date: LocalDate): List<LocalTime> {
        val taken = takenMinutes(date)
        // Gives 29 slots, from 480 (8:00) to 1320 (22:00). A task at 9:10 (minute 550) removes
        // 9:00 (10 minutes away) and 9:30 (20 minutes away), but keeps 8:30 (40 minutes away).
        return (START_MINUTE..END_MINUTE step SLOT_MINUTES)
            .filter { slot -> taken.none { abs(it - slot) < SLOT_MINUTES } }
            .map { LocalTime.of(it / 60, it % 60) }
    }

    /**
     * Any time can be tested, not only slot starts: with a task at 9:10, 9:45 is 35 minutes away
     * and counts as free.
     */
    override suspend fun isSlotFree(date: LocalDate, time: LocalTime): Boolean {
        val minute = time.toMinuteOfDay()
        return takenMinutes(date).none { abs(it - minute) < SLOT_MINUTES }
    }
}
