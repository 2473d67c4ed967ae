/*
 * Builds the list of overdue tasks: fetchItems asks the repository for unfinished tasks before the
 * start of today, and loadItems keeps pending tasks, groups them through a NoteGrouper in OVERDUE
 * mode and flattens each group into a header row followed by its task rows. The grouper, built
 * from the Context given to the constructor, lives in a field named repository that the fetchItems
 * parameter of the same name hides, so loadItems reaches it through this.repository.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.content.Context
import app.theme.fromCharSequence
import app.theme.fromResource
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.features.note.list.ListHeaderItem
import com.galnezo.reminderlist.features.note.list.NoteGrouper
import com.galnezo.reminderlist.features.note.list.ScheduleMode
import com.galnezo.reminderlist.features.note.list.toListTasks
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import com.galnezo.reminderlist.R
import org.threeten.bp.LocalDate
import java.util.Locale

class OverdueTasksSource(context: Context) : NoteSource {

    override val type: UnplannedSource
        get() = UnplannedSource.OVERDUE_TASKS

    override val supportedActions: List<SelectionAction>
        get() = listOf(
            SelectionAction.CHANGE_DATE,
            SelectionAction.MOVE_BOARD,
            SelectionAction.DELETE,
            SelectionAction.CHANGE_PRIORITY,
            SelectionAction.MARK_AS_DONE,
            SelectionAction.CHANGE_TO_NOTE,
        )

    private val repository = NoteGrouper(context)

    override val emptyState: EmptyPageState
        get() =
            EmptyPageState(
                fromResource(R.string.unfinished_tasks_empty_state_message),
                fromCharSequence(""),
                R.drawable.ic_undraw_super_woman_dv0y,
            )

    override suspend fun fetchItems(
        repository: NoteRepository,
        params: Map<String, Any>,
    ): List<Note2> {
        // The cutoff is LocalDate.now() passed through startOfDayEpoch, read on each fetch, so it
        // moves forward when the day changes.
        return repository.loadUnfinishedTasksBefore(
            LocalDate.now().startOfDayEpoch(),
        )
    }

    override suspend fun loadItems(
        notes: List<Note2>,
        boardLists: Map<String, BoardListName>,
        sortMode: SortOrder,
        locale: Locale,
        params: Map<String, Any>,
    ): List<Labeled> {
        // sortMode and locale are unused here; the order comes from the grouper.
        val unfinishedTasks =
            notes.filter {
                it.type == NoteType.TASK &&
                    it.taskStatus == NoteStatus.PENDING
            }

        return this.repository
            .groupNotes(unfinishedTasks, ScheduleMode.OVERDUE)
            .flatMap { group ->
                buildList {
                    // The group title serves as both the header id and its text, so two groups
                    // with the same title would give headers with equal ids. For example, groups
                    // of two tasks and one task yield five rows: header, two tasks, header, one
                    // task.
                    add(
                        ListHeaderItem(id = group.groupTitle, title = fromCharSequence(group.groupTitle)),
                    )
                    addAll(group.items.toListTasks(boardLists))
                }
            }
    }

    override fun setParams(params: Map<String, Any>) {
    }
}
