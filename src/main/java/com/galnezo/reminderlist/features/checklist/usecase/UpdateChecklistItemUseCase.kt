package com.galnezo.reminderlist.features.checklist.usecase

import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.checklist.ChecklistItem2
import com.galnezo.reminderlist.util.runIo
import k.b.a.t

class UpdateChecklistItemUseCase(
    private val checklistRepository: ChecklistRepository,
    private val noteRepository: NoteRepository
) {

    suspend fun updateChecklistItem(
        item: ChecklistItem2,
        noteId: String
    ) = runIo {
        // One value is read once and reused so the saved item and its list get the same stamp.
        val timeNow = t.P()
        checklistRepository.saveItem(
            item.copy(updated = timeNow)
        )?.also {
            checklistRepository.updateListTimestamp(it.listId, timeNow)
            noteRepository.updateNoteTimestamp(noteId)
        }
    }

    suspend fun deleteChecklistItem(
        item: ChecklistItem2,
        noteId: String
    ) {
        val listId = item.listId
        runIo {
            // The item is deleted first, then its list and note timestamps are updated, all in one
            // runIo block.
            checklistRepository.deleteItem(item)
            checklistRepository.updateListTimestamp(listId, t.P())
            noteRepository.updateNoteTimestamp(noteId)
        }
    }
}
