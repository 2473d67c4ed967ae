/*
 * Deletes notes through the repository, clears their notifications, and returns what changed.
 * deleteNote handles one note: it skips a note already flagged deleted, runs deleteNoteAndNotify,
 * posts a NoteEdited event with a deleted, unsynced copy, and then refreshes the timeline through
 * ResultBus. deleteNotes filters a batch the same way, runs deleteNoteAndNotify on each note
 * inside runIo, and returns deleted copies that share one update time.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteEvent2
import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.reminders.dismiss.ReminderDismisser
import com.galnezo.reminderlist.notifications.CancelNotificationItem
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

class DeleteNoteUseCase(
    private val noteRepository: NoteRepository
) {

    suspend fun deleteNote(note: Note2, screen: NoteScreen): Boolean {
        // An already-deleted note returns false before the repository is touched, so the caller
        // can tell whether anything changed.
        if (note.deleted) return false
        deleteNoteAndNotify(note)
        // The event copy clears syncedAt and sets deleted but keeps the old updated value, unlike
        // the copies returned by deleteNotes.
        NoteEvent2.NoteEdited(screen, note.copy(syncedAt = null, deleted = true)).notifyNoteUpdated()
        ResultBus.updateTimeline()
        return true
    }

    suspend fun deleteNoteAndNotify(note: Note2) {
        noteRepository.deleteNote(note)
        ReminderDismisser.dismissTaskNotifications(note.id)
        // The cancel uses note.id.hashCode() as the numeric id, with the "note" label and the raw
        // id.
        NotificationHelper.cancelNotification(
            ReflogApp.requireInstance(),
            CancelNotificationItem(
                note.id.hashCode(),
                "note",
                note.id
            )
        )
    }

    suspend fun deleteNotes(notes: List<Note2>): List<Note2> {
        val notesToRemoved = mutableListOf<Note2>()
        notes.forEach { note ->
            if (!note.deleted) notesToRemoved.add(note)
        }
        // Input that is empty or fully deleted returns an empty list before runIo is reached.
        if (notesToRemoved.isEmpty()) return emptyList()

        return runIo {
            notesToRemoved.forEach { note ->
                deleteNoteAndNotify(note)
            }
            // The time is read once, after every deletion, so every returned copy has the same
            // updated value.
            val updatedTime = ZonedDateTime.now()
            notesToRemoved.map { it.copy(updated = updatedTime, syncedAt = null, deleted = true) }
        }
    }
}
