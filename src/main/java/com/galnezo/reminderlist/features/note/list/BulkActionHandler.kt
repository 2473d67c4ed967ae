/*
 * Runs bulk operations on a selection of notes by passing each to a lazily built use-case object
 * that shares the two repositories given to the constructor. After every operation it sends an
 * analytics event naming the action and counting the notes the use case returned. processAction
 * turns a BulkAction into a call to the matching method, which callers in the module may also call
 * directly.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.ChangeBoardListUsecase
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteType
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class BulkActionHandler(
    private val noteRepository: NoteRepository,
    private val boardRepository: BoardRepository
) {
    // Lazy handler initialization
    private val priorityHandler by lazy { PriorityUseCase(noteRepository) }
    /**
     * Each use case is created on first use and then reused for the rest of this handler's
     * lifetime.
     */
    private val deleteHandler by lazy { DeleteNoteUseCase(noteRepository) }
    private val projectHandler by lazy { ChangeBoardListUsecase(noteRepository, boardRepository) }
    private val rescheduleHandler by lazy { RescheduleUseCase(noteRepository) }
    private val completeHandler by lazy { MarkTaskDoneUseCase(noteRepository) }
    private val typeHandler by lazy { ChangeTypeUseCase(noteRepository) }

    /**
     * Callers pass the size of the returned list, not of the input, so the event counts what the
     * use case reports.
     */
    private fun logBulkAction(action: String, count: Int) {
        track(Events.bulkAction(action, count))
    }

    internal suspend fun changeType(
        notes: List<Note>,
        type: NoteType,
    ): List<Note> {
        val result = typeHandler.changeType(notes, type)
        // Any type other than TASK is logged as "convert_to_note".
        val actionName = if (type == NoteType.TASK) "convert_to_task" else "convert_to_note"
        logBulkAction(actionName, result.size)
        return result
    }

    internal suspend fun deleteNotes(notes: List<Note>): List<Note> {
        val result = deleteHandler.deleteNotes(notes)
        logBulkAction("delete", result.size)
        return result
    }

    internal suspend fun markAsDone(notes: List<Note>): List<Note> {
        val result = completeHandler.markAsDone(notes)
        logBulkAction("completed", result.size)
        return result
    }

    suspend fun processAction(action: BulkAction): List<Note> {
        // Because this when is used as an expression, every BulkAction subtype needs a branch, so
        // adding a subtype means adding one here.
        return when (action) {
            is BulkAction.UpdateBoardList -> updateBoardList(action.notes, action.list)
            is BulkAction.UpdateTime -> updateTime(action.notes, action.date, action.time)
            is BulkAction.UpdatePriority -> updatePriority(action.notes, action.priority)
            is BulkAction.DeleteNotes -> deleteNotes(action.notes)
            is BulkAction.ChangeType -> changeType(action.notes, action.type)
            is BulkAction.MarkAsDone -> markAsDone(action.notes)
        }
    }

    internal suspend fun updateBoardList(
        notes: List<Note>,
        board: BoardList2?
    ): List<Note> {
        // A null board passes a null id, which is logged below as "remove_project".
        val result = projectHandler.moveNotes(notes, board?.id, true)
        val actionName = if (board != null) "update_project" else "remove_project"
        logBulkAction(actionName, result.size)
        return result
    }

    internal suspend fun updatePriority(
        notes: List<Note>,
        priority: Priority
    ): List<Note> {
        val result = priorityHandler.changePriority(notes, priority)
        logBulkAction("priority", result.size)
        return result
    }

    internal suspend fun updateTime(
        notes: List<Note>,
        date: LocalDate?,
        time: LocalTime?
    ): List<Note> {
        // The date and time may each be null and are passed to the use case unchanged.
        val result = rescheduleHandler.change(notes, date, time)
        logBulkAction("reschedule", result.size)
        return result
    }
}
