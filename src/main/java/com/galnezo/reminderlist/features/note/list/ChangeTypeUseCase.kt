/*
 * Sets a list of notes to one type, stamps each changed note with a shared update time, saves them
 * in one repository call and returns them.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteType
import org.threeten.bp.ZonedDateTime

class ChangeTypeUseCase(private val noteRepository: NoteRepository) {

    suspend fun changeType(items: List<Note2>, type: NoteType): List<Note2> {
        val now = ZonedDateTime.now()
        val newNotes =
            items
                .filter { it.type != type }
                .map { it.copy(updated = now, type = type) }

        noteRepository.updateOnlyNotes(newNotes)

        return newNotes
    }
}
