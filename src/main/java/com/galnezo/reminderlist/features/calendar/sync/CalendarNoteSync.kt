/*
 * Turns accepted calendar event instances into app data: either a new task note or a stored done
 * state for the instance. Both suspend methods first pass the event through CalendarEventFilter
 * and return null when it rejects the event, so callers must handle null. Otherwise they hand back
 * the result of the matching repository call.
 */
package com.galnezo.reminderlist.features.calendar.sync

import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceStatus
import com.galnezo.reminderlist.core.db.repository.CalendarRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteOrigin
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.newNote
import org.threeten.bp.ZonedDateTime

class CalendarNoteSync(
    private val calendarRepository: CalendarRepository,
    private val noteRepository: NoteRepository) {

    /**
     * Creates a note from event provided and returns it
     */
    suspend fun createNoteFromEvent(
        event: CalendarEventInstance,
        status: NoteStatus):Note? {

        // Rejected events create nothing, so a null result here means filtered, not failed.
        if (!CalendarEventFilter.isAccepted(event)) {
            return null // filtered event
        }

        // Starts from a fresh TASK note and overrides its fields. The event title becomes the
        // title and the event start becomes the timestamp. completedAt is set to the current time
        // only when status is DONE, so any other status leaves it null.
        val newNote = newNote(
            type = com.galnezo.reminderlist.features.note.NoteType.TASK
        ).copy(title = event.title,
            description = "",
            timestamp = Timestamp.fromTimestamp(event.start),
            completedAt = if (status == com.galnezo.reminderlist.features.note.NoteStatus.DONE) ZonedDateTime.now() else null,
            taskStatus = status,
            priority = Priority.UNPRIORITZED,
            generatedBy = NoteOrigin.CALENDAR_EVENT,
            deleted = false)

        // Persisted with an empty set as the second argument; the returned Note comes from the
        // repository.
        return noteRepository.createNote(newNote, emptySet())
    }

    /**
     * Stores the done state of [event]
     */
    suspend fun updateInstanceStatus(event: CalendarEventInstance, done: Boolean): CalendarEventInstanceStatus? {
        if (!CalendarEventFilter.isAccepted(event)) {
            return null // filtered event
        }

        // The done flag is written for this event through the calendar repository, and its result
        // is returned unchanged.
        return calendarRepository.updateEventStatus(event, done)
    }
}
