/*
 * Saves or deletes a checklist item inside runIo, then fires update triggers for the item's list
 * and for the given note, so both parents register the change.
 */
package com.galnezo.reminderlist.features.checklist.usecase

import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.checklist.ChecklistItem2
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

class UpdateChecklistItemUseCase(
    private val checklistRepository: ChecklistRepository,
    private val noteRepository: NoteRepository
) {

    suspend fun updateChecklistItem(
        item: ChecklistItem2,
        noteId: String
    ) = runIo {
        // One timestamp feeds both the item's updated field and the list trigger, so they carry
        // the same time.
        val timeNow = ZonedDateTime.now()
        // Triggers fire only when createOrUpdate returns non-null, and they use the returned
        // item's listId.
        checklistRepository.createOrUpdate(
            item.copy(updated = timeNow)
        )?.also {
            checklistRepository.triggerChecklistUpdate(it.listId, timeNow)
            noteRepository.triggerNoteUpdate(noteId)
        }
    }

    suspend fun deleteChecklistItem(
        item: ChecklistItem2,
        noteId: String
    ) {
        val listId = item.listId
        runIo {
            checklistRepository.delete(item)
            checklistRepository.triggerChecklistUpdate(listId, ZonedDateTime.now())
            noteRepository.triggerNoteUpdate(noteId)
        }
    }
}
