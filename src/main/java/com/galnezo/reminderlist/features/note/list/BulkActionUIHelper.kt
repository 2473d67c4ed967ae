/*
 * Turns a selection-bar action on the selected notes into a BulkAction sent through dispatch,
 * sometimes after a dialog. handleAction is the only public entry and routes each SelectionAction
 * to a private method. Type changes and mark-as-done dispatch at once; delete waits for a
 * confirmation; priority, board and date changes dispatch from the picker's callback with the
 * chosen value. Context comes from requireContext at construction, so the helper must be built
 * while the fragment is attached.
 */
package com.galnezo.reminderlist.features.note.list

import android.content.Context
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.common.ui.priority.PriorityDialogs
import com.galnezo.reminderlist.features.board.showBoardListSelectorOptions
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.util.exhaustive
import com.galnezo.reminderlist.util.onMain
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.widgets.dialogs.showConfirmationDialog
import com.galnezo.reminderlist.widgets.selection.SelectionAction

internal class BulkActionUIHelper(
    private val fragment: BaseFragment,
    private val boardListProvider: suspend () -> List<BoardList2>?,
    private val dispatch: (UiAction) -> Unit
) {
    private val context: Context = fragment.requireContext()

    private fun changeType(notes: List<Note2>, type: NoteType) {
        dispatch(BulkAction.ChangeType(notes, type))
    }

    private fun deleteNotes(notes: List<Note2>) {
        // Deletion is dispatched only from inside the confirmation dialog's callback, never
        // directly.
        context.showConfirmationDialog(ConfirmationType.BulkDeleteConfirmation) {
            dispatch(BulkAction.DeleteNotes(notes))
        }
    }

    private fun markAsDone(notes: List<Note2>) {
        dispatch(BulkAction.MarkAsDone(notes))
    }

    private fun moveToBoard(notes: List<Note2>) {
        // boardListProvider is a suspend function, so it is called inside onMain; a null result
        // shows no selector and dispatches nothing.
        onMain {
            val boardList = boardListProvider() ?: return@onMain
            // Notes with no list map to null. For example, one note on board 3 and one unlisted
            // note give {3, null}: size 2, so nothing is preselected, and removal is allowed.
            val currentIds = notes.map { it.list?.listId }.toSet()
            // Preselect a board only when all selected notes share the same one
            val singleCurrent = if (currentIds.size == 1) currentIds.single() else null
            // allowRemove is true when at least one selected note currently has a list.
            context.showBoardListSelectorOptions(
                boardList,
                withCount = false,
                allowRemove = currentIds.any { it != null },
                selectedId = singleCurrent
            ) { newBoard ->
                dispatch(BulkAction.UpdateBoardList(notes, newBoard))
            }
        }
    }

    private fun changePriority(notes: List<Note2>) {
        // No priority is preselected, even when all selected notes share one.
        PriorityDialogs.showPriorityPicker(context, preselectedPriority = null) { priority ->
            dispatch(BulkAction.UpdatePriority(notes, priority))
        }
    }

    private fun changeDate(notes: List<Note2>) {
        ReschedulePanel.show(fragment) { newDate, newTime ->
            dispatch(BulkAction.UpdateTime(notes, newDate, newTime))
        }
    }

    fun handleAction(action: SelectionAction, selectedItems: List<Note2>) {
        // An empty selection opens no dialog and dispatches nothing.
        if (selectedItems.isEmpty()) return

        when (action) {
            SelectionAction.CHANGE_DATE -> changeDate(selectedItems)
            SelectionAction.DELETE -> deleteNotes(selectedItems)
            SelectionAction.MOVE_BOARD -> moveToBoard(selectedItems)
            SelectionAction.CHANGE_PRIORITY -> changePriority(selectedItems)
            // CHANGE_TO_NOTE maps to NoteType.LOG.
            SelectionAction.CHANGE_TO_NOTE -> changeType(selectedItems, NoteType.LOG)
            SelectionAction.CHANGE_TO_TASK -> changeType(selectedItems, NoteType.TASK)
            SelectionAction.MARK_AS_DONE -> markAsDone(selectedItems)
        }.exhaustive
    }
}
