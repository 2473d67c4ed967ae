/*
 * Applies one priority to a batch of notes and saves only those whose priority changes, returning
 * the updated copies.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.note.Note2

class PriorityUseCase(
    private val noteRepository: NoteRepository
) {
    suspend fun changePriority(notes: List<Note2>, priority: Priority): List<Note2> {
        // Taken once, so every changed note gets the same updated time.
        val now = org.threeten.bp.ZonedDateTime.now()

        val toUpdate = notes
            .filter { it.priority != priority }
            .map {
                it.copy(
                    updated = now,
                    priority = priority
                )
            }

        // When no note changes, the repository is not called.
        if (toUpdate.isEmpty()) {
            return toUpdate
        }

        noteRepository.updateOnlyNotes(toUpdate)
        return toUpdate
    }
}
