/*
 * Lists the user actions the unplanned screen can dispatch: setup with a kind and an extras map,
 * showing or hiding completed tasks, changing the sort order, toggling a task's status, moving a
 * note to a board list or time, and deleting or restoring a note.
 */
package com.galnezo.reminderlist.features.note.unplanned

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.note.Note2
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

sealed class UnplannedAction : UiAction {
    data class Initialize(val mode: UnplannedKind, val extras: Map<String, Any>) : UnplannedAction()
    data class ToggleViewMode(val showCompletedTasks: Boolean) : UnplannedAction()
    data class UpdateSortMode(val mode: SortOrder) : UnplannedAction()
    /**
     * Names the note by id only, unlike the actions below, which carry the whole note.
     */
    data class ToggleTaskStatus(val noteId: String, val isUndo: Boolean) : UnplannedAction()
    data class UpdateBoardList(val note: Note2, val list: BoardList2?) : UnplannedAction()
    data class UpdateTime(val note: Note2, val date: LocalDate?, val time: LocalTime?) : UnplannedAction()
    data class DeleteNote(val note: Note2) : UnplannedAction()
    data class UndoDeleteNote(val note: Note2) : UnplannedAction()
}
