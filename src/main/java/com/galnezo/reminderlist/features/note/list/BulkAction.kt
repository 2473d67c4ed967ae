/*
 * Describes each bulk operation on a set of selected notes as a UiAction, carrying the notes and
 * the value to apply to all of them.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteType

sealed class BulkAction : UiAction {
    data class ChangeType(val notes: List<Note2>, val type: NoteType) : BulkAction()
    data class MarkAsDone(val notes: List<Note2>) : BulkAction()
    data class UpdatePriority(val notes: List<Note2>, val priority: Priority) : BulkAction()
    /**
     * A null list is a valid value here; the helper passes the board selector's result straight
     * through.
     */
    data class UpdateBoardList(val notes: List<Note2>, val list: BoardList2?) : BulkAction()
    /**
     * Date and time are nullable independently and arrive unchanged from the reschedule panel's
     * callback.
     */
    data class UpdateTime(val notes: List<Note2>, val date: org.threeten.bp.LocalDate?, val time: org.threeten.bp.LocalTime?) : BulkAction()
    data class DeleteNotes(val notes: List<Note2>) : BulkAction()
}
