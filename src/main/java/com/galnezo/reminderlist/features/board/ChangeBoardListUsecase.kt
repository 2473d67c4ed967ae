/*
 * Moves notes and repeating tasks between board lists by rewriting list-link rows through the
 * board repository, then triggering an update for the affected ids. New members go to the end of
 * the target list, one past its highest stored order. Single-note calls return an updated copy of
 * the note for the caller to use in place of the old one.
 */
package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.db.entity.BoardListNote
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.toNoteBoardList
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

class ChangeBoardListUsecase(
    private val noteRepository: NoteRepository,
    private val boardRepository: BoardRepository
) {

    /**
     * 이동 예상 순서 값
     */
    suspend fun newOrderForList(listId: String): Float {
        val maxOrder = boardRepository.getBoardListOrder(listId)
        // With a stored maximum of 20000 the result is 20001; with no stored order (null result or
        // null last) it is 16385.
        return if (maxOrder?.last == null) 16384f + 1f else maxOrder.last + 1f
    }

    /**
     * Note ReminderList 이동
     */
    suspend fun move(note: Note2, listId: String): Note2? {
        // An empty id has no rows to move, so null tells the caller nothing changed.
        if (note.id.isEmpty()) return null

        // The order is read before the old row is deleted, so a note already in this list counts
        // toward the maximum.
        val newOrder = newOrderForList(listId)
        val boardListNote = BoardListNote(note.id, listId, newOrder)
        runIo {
            // Deleting the existing link before saving leaves the note in one list only.
            boardRepository.deleteListNote(note.id)
            boardRepository.saveListNote(boardListNote)
        }
        noteRepository.triggerNoteUpdate(note.id)
        return note.copy(
            updated = ZonedDateTime.now(),
            list = boardListNote.toNoteBoardList()
        )
    }

    /**
     * items 여러개 이동
     */
    suspend fun moveNotes(items: List<Note2>, listId: String?, hide: Boolean): List<Note2> {
        return runIo {
            // Notes already in the target list are skipped; with a null listId, notes without a
            // list are skipped too.
            val changeTargets = items.filter { it.list?.listId != listId }
            // Nothing is written or triggered when no note changes.
            if (changeTargets.isEmpty()) return@runIo listOf()

            val updateTime = ZonedDateTime.now()
            val updatedNotes = mutableListOf<Note2>()
            if (listId == null) {
                // ReminderList 해제
                boardRepository.deleteListNotes(changeTargets.map { it.id })
                changeTargets.forEach { updatedNotes.add(it.copy(updated = updateTime, list = null)) }
            } else {
                // ReminderList 할당.
                var newOrder = newOrderForList(listId)
                // Orders are consecutive in input order: in an empty list, three notes get 16385,
                // 16386 and 16387.
                val orderMap = HashMap<String, Float>()
                changeTargets.forEach {
                    orderMap[it.id] = newOrder
                    val updated = it.copy(updated = updateTime, list = NoteBoardList(listId, newOrder))
                    updatedNotes.add(updated)
                    newOrder += 1f
                }
                // All new orders are written in one call after the loop, keyed by note id.
                boardRepository.updateDraftOrders(listId, orderMap)
            }
            // Only the notes actually moved are triggered, not the whole input.
            noteRepository.triggerNotesUpdate(changeTargets.map { it.id }, false)
            updatedNotes
        }
    }

    /**
     * 반복 작업 리스트 이동
     */
    suspend fun moveRepeatingTasks(
        repeatingTaskRepository: RepeatingTaskRepository,
        fromListId: String,
        toListId: String?
    ): Int {
        return runIo {
            // With a null target, the tasks are only removed from the source list.
            val repeatings = boardRepository.getRepeatingTasks(fromListId)
            if (repeatings.isEmpty()) return@runIo 0

            // 현재 리스트 삭제
            repeatings.forEach { boardRepository.deleteRepeatingTask(it.repeatingTaskId) }
            // 타겟 리스트에 추가
            if (toListId != null) {
                // Copies keep every field except the list id.
                val newLists = repeatings.map { it.copy(boardListId = toListId) }
                boardRepository.saveRepeatingTasks(newLists)
            }
            // 반복 작업 갱신
            repeatingTaskRepository.triggerUpdates(repeatings.map { it.repeatingTaskId })
            // Returns how many tasks were moved or detached; 0 when the source list had none.
            repeatings.size
        }
    }

    /**
     * remove ReminderList from note
     */
    suspend fun removeList(note: Note2): Note2? {
        // A note without a list returns null, so the caller can tell nothing was removed.
        if (note.id.isEmpty() || note.list == null) return null

        runIo {
            boardRepository.deleteListNote(note.id)
            noteRepository.triggerNoteUpdate(note.id)
        }
        return note.copy(updated = ZonedDateTime.now(), list = null)
    }
}
