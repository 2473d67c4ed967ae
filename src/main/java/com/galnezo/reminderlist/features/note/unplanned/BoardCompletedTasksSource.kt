/*
 * Supplies the completed tasks of one board list: setParams records which list, fetchItems loads
 * that list's tasks from the repository, and loadItems narrows and orders them into list rows. The
 * chosen list id is the only state and is kept between calls, so setParams must run before
 * fetchItems can return anything.
 */
package com.galnezo.reminderlist.features.note.unplanned

import app.theme.emptyAsNull
import app.theme.fromCharSequence
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.features.note.list.toListTasks
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import java.util.Locale

class BoardCompletedTasksSource : NoteSource {

    private var selectedListId: String? = null

    override val supportedActions: List<SelectionAction>
        get() = listOf(
            SelectionAction.CHANGE_DATE,
            SelectionAction.MOVE_BOARD,
            SelectionAction.DELETE,
            SelectionAction.CHANGE_PRIORITY,
            SelectionAction.CHANGE_TO_NOTE
        )

    override fun setParams(params: Map<String, Any>) {
        val listId = params["list_id"]
        // A missing or non-String value leaves any earlier id in place rather than clearing it.
        if (listId is String) {
            selectedListId = listId
        }
    }

    override val type: UnplannedSource
        get() = UnplannedSource.BOARD_LIST_COMPLETED_TASKS

    override val emptyState: EmptyPageState
        get() = EmptyPageState(
            fromCharSequence(""),
            fromCharSequence(""),
            R.drawable.ic_undraw_empty_xct9,
        )

    override suspend fun fetchItems(
        repository: NoteRepository,
        params: Map<String, Any>,
    ): List<Note2> {
        // With no id stored, or an id for which emptyAsNull gives null, no repository query is
        // made.
        val listId = selectedListId ?: return emptyList()
        if (listId.emptyAsNull() == null) return emptyList()

        return repository.loadNotes(NoteQueryParams.BoardListTasks(listId, true))
    }

    override suspend fun loadItems(
        notes: List<Note2>,
        boardLists: Map<String, BoardListName>,
        sortMode: SortOrder,
        locale: Locale,
        params: Map<String, Any>,
    ): List<Labeled> {
        // sortMode and locale are ignored; notes are filtered again to done tasks whose list id
        // equals the stored id, so pending tasks, plain notes and other lists' items are dropped.
        val completedNotes = notes.filter { it.type == NoteType.TASK && it.taskStatus == NoteStatus.DONE &&
            it.list?.listId == selectedListId }

        return completedNotes
            .sortedWith(NoteDateComparator<Note2>())
            .toListTasks(boardLists)
    }

    // Orders notes by completion time, newest first.
    class NoteDateComparator<T> : java.util.Comparator<T> {
        /**
         * The arguments are swapped, so a later completedAt sorts first: for values 100 and 200,
         * compare(first, second) is compareValues(200, 100), which is positive and puts the 200
         * note ahead. compareValues ranks null below any value, so after the swap notes without
         * completedAt go last.
         */
        override fun compare(
            o1: T,
            o2: T,
        ): Int = compareValues((o2 as Note2).completedAt, (o1 as Note2).completedAt)
    }
}
