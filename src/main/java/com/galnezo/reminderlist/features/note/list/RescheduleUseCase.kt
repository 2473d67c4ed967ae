/*
 * Moves notes to new dates and carries their reminders along. Both change paths skip notes whose
 * timestamp is unchanged, rebuild the reminder through resolveReminder and save with
 * createOrUpdateNote. reschedule instead shifts the existing reminder by the seconds between the
 * old and new times. Every saved note gets a fresh updated time.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.reminders.Reminder2
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.ReminderTiming
import com.galnezo.reminderlist.features.reminders.updateTime
import com.galnezo.reminderlist.util.secondsBetween
import com.galnezo.reminderlist.util.withIo
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

class RescheduleUseCase(private val noteRepository: NoteRepository) {

    // Moves the note's reminder along with its new timestamp.
    private fun resolveReminder(note: Note2, timestamp: Timestamp?): Reminder2? {
        val r = note.reminder ?: return null
        // A relativeTime that does not parse gives a null relation and falls through to the else
        // branch.
        val relation = RelativeReminder.parse(r.relativeTime)?.relation
        val offset = when (relation) {
            // Same-day reminders need only a new date. BEFORE reminders also need a time on the
            // new timestamp. Without it, the reminder is dropped (null).
            ReminderTiming.ON_THE_DAY -> if (timestamp != null) r.updateTime(timestamp.timestamp) else null
            ReminderTiming.BEFORE -> if (timestamp?.time != null) r.updateTime(timestamp.timestamp) else null
            else -> if (timestamp != null && note.timestamp?.time != null) {
                // Other reminders keep their distance from the note, so updateTime gets the
                // secondsBetween value of the new and old timestamps. If either timestamp is
                // missing, the reminder is kept as is.
                r.updateTime(timestamp.timestamp, timestamp.timestamp.secondsBetween(note.timestamp.timestamp))
            } else {
                r
            }
        }

        return offset
    }

    suspend fun change(noteId: String, date: Timestamp?): Note2? {
        val note = noteRepository.loadNote(noteId) ?: return null
        return if (note.timestamp != date) {
            val newNote = note.copy(
                updated = ZonedDateTime.now(),
                timestamp = date,
                reminder = resolveReminder(note, date)
            )

            noteRepository.createOrUpdateNote(newNote, emptySet(), emptySet())
        } else {
            null
        }
    }

    suspend fun change(items: List<Note2>, date: LocalDate?, time: LocalTime?): List<Note2> = withIo {
        val now = ZonedDateTime.now()
        val newNotes = items.mapNotNull { item ->
            val t = time ?: item.timestamp?.time
            // A null time argument keeps each item's existing time, so a date-only change
            // preserves the time of day.
            val ts = Timestamp.of(date, t)
            // Unchanged notes map to null and are left out of both the saved and the returned
            // list.
            if (item.timestamp != ts) {
                val newNote = item.copy(
                    updated = now,
                    timestamp = ts,
                    reminder = resolveReminder(item, ts)
                )
                return@mapNotNull newNote
            }
            null

        }

        // Each note is saved in its own call, in list order.
        newNotes.forEach { item ->
            noteRepository.createOrUpdateNote(item, emptySet(), emptySet())
        }


        newNotes
    }

    suspend fun reschedule(noteId: String, date: ZonedDateTime): Note2? {
        val note = noteRepository.loadNote(noteId) ?: return null
        // diff is null when the note had no timestamp. In that case the reminder is kept
        // unchanged.
        val diff = note.timestamp?.timestamp?.let { date.secondsBetween(it) }
        val reminder = diff?.let { diff ->
            note.reminder?.let { it.updateTime(date, diff) }
        } ?: note.reminder

        val newNote = note.copy(
            updated = ZonedDateTime.now(),
            timestamp = Timestamp.fromTimestamp(date),
            reminder = reminder
        )

        return noteRepository.createOrUpdateNote(newNote, emptySet(), emptySet())
    }
}
