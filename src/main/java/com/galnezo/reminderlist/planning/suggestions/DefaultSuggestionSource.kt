package com.galnezo.reminderlist.planning.suggestions

import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

/**
 * Offers each full hour from 8:00 to 22:00; with skipTakenSlots, hours that already hold a
 * pending task of that day are left out.
 */
class DefaultSuggestionSource(private val skipTakenSlots: Boolean) : SuggestionSource {

    override fun currentMinuteOfDay(): Int = LAST_HOUR * 60

    override suspend fun suggestDateTimes(date: LocalDate): List<LocalTime> {
        val hours = (FIRST_HOUR..LAST_HOUR).map { LocalTime.of(it, 0) }
        if (!skipTakenSlots) return hours
        val taken = takenHours(date)
        return hours.filter { it.hour !in taken }
    }

    override suspend fun isSlotFree(date: LocalDate, time: LocalTime): Boolean =
        time.hour !in takenHours(date)

    private suspend fun takenHours(date: LocalDate): Set<Int> {
        val zone = ZoneId.systemDefault()
        val params = NoteQueryParams.TimedQueryParams.TimestampRangeParams(
            startTimestamp = date.atStartOfDay(zone).toEpochSecond(),
            endTimestamp = date.plusDays(1).atStartOfDay(zone).toEpochSecond(),
            isTasksOnly = true,
            isPendingOnly = true,
        )
        return DbNoteRepository.getInstance().loadNotes(params)
            .mapNotNull { it.timestamp?.time?.hour }
            .toSet()
    }

    private companion object {
        const val FIRST_HOUR = 8
        const val LAST_HOUR = 22
    }
}
