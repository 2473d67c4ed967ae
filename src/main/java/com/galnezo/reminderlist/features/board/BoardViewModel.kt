package com.galnezo.reminderlist.features.board

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncRepeatingTasks
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BoardViewModel(): ViewModel() {

    private fun moveAllDrafts(
        originBoardId: String,
        destinationBoardId: String?,
        isDone: Boolean,
    ) {
        viewModelScope.launch {
            val result = runIo {
                val originBoard = boardRepository.getBoardById(originBoardId) ?: return@runIo null
                val destinationBoard = when (destinationBoardId) {
                    null -> null
                    else -> boardRepository.getBoardById(destinationBoardId) ?: return@runIo null
                }
                val statusToMove = if (isDone) NoteStatus.DONE else NoteStatus.PENDING
                val notes =
                    boardRepository.getNotesByBoardId(originBoard.id).filter { it.taskStatus == statusToMove }
                        .orNullIfEmpty() ?: return@runIo null
                draftLoader.moveNotes(notes, destinationBoard?.id, inbox = false)
                val movedRecurr =
                    if (!isDone) draftLoader.moveRepeatingTasks(
                        taskRepository,
                        originBoardId,
                        destinationBoardId,
                    ) else 0
                notifyDraftsChanged(notes)
                notes.size to movedRecurr
            }
            val movedNotes = result?.first ?: 0
            val movedRecurr = result?.second ?: 0
            // Event and reload depend on moved notes only; a repeating-task count alone triggers
            // just the push below.
            if (movedNotes > 0) {
                // Done notes are reloaded on the origin board, pending notes on the destination; a
                // null destination is passed through as is.
                val reloadBoard = if (isDone) originBoardId else destinationBoardId
                Events.boardListDraftMoveAll(isDone, movedNotes)
                reloadState(reloadBoard)
            }
            if (movedRecurr > 0) {
                @Suppress("OPT_IN_USAGE")
                GlobalScope.launch {
                    NetworkSyncRepeatingTasks.instance().pushUpdatedTasks()
                }
            }
        }
    }

}

private class SameNoteIdPredicate(private val note: Note2) : (Note2) -> Boolean {
    override fun invoke(it: Note2) = it.id == note.id
}

private class DraftIdMatcher(val draftId: String) : (BoardList2) -> Boolean {
    override fun invoke(it: BoardList2) = it.id == draftId
}

private class NoteOrderComparator<T> : Comparator<T> {
    /**
     * Casts every element to Note2 and sorts by creation time, oldest first.
     */
    override fun compare(a: T, b: T) = compareValues((a as Note2).created, (b as Note2).created)
}
