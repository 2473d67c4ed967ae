/*
 * Supplies the unplanned-tasks list: notes that are tasks with no list and no timestamp, either
 * pending or done depending on an in-memory showCompleted flag. The flag comes in through
 * setParams and decides the selection actions, the page type, the empty-page content, the
 * repository query and the status filter, so setParams must run before fetchItems and loadItems to
 * take effect. The sort mode and a show-completed integer are kept separately in the persistent
 * settings preferences.
 */
package com.galnezo.reminderlist.features.note.unplanned

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.features.note.list.toListTasks
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import app.theme.fromCharSequence
import app.theme.fromResource
import java.util.Locale

class UnplannedTaskListSource : NoteSource {
    /**
     * Starts false, so pending tasks are shown until setParams supplies a Boolean.
     */
    private var showCompleted = false

    override val supportedActions: List<SelectionAction> get() {
        // The completed view leaves out MARK_AS_DONE because its items already have DONE status.
        // The other actions are the same in both views.
        if (showCompleted) {
            return listOf(
                SelectionAction.CHANGE_DATE,
                SelectionAction.MOVE_BOARD,
                SelectionAction.DELETE,
                SelectionAction.CHANGE_PRIORITY,
                SelectionAction.CHANGE_TO_NOTE,
            )
        }
        return listOf(
            SelectionAction.CHANGE_DATE,
            SelectionAction.MOVE_BOARD,
            SelectionAction.DELETE,
            SelectionAction.CHANGE_PRIORITY,
            SelectionAction.MARK_AS_DONE,
            SelectionAction.CHANGE_TO_NOTE,
        )
    }

    override fun setParams(params: Map<String, Any>) {
        // If the key is missing or its value is not a Boolean (for example the String "true"), the
        // flag is left unchanged.
        params["show_completed"]?.let {
            if (it is Boolean) {
                showCompleted = it
            }
        }
    }

    override val type: UnplannedSource get() {
        return if (showCompleted) UnplannedSource.COMPLETED_TASKS else UnplannedSource.TASKS
    }

    /**
     * Reads persistent settings rather than the in-memory flag, so "show_completed" here can
     * differ from getParam. It returns 0 when nothing is stored and null for an unknown key.
     */
    override fun getIntParam(key: String): Int? {
        val pref = SettingsPreferences.settings
        return when (key) {
            "sort_mode" -> pref.getInt("unplanned_tasks_sort_option", 0)
            "show_completed" -> pref.getInt("unplanned_tasks_showing_completed_tasks", 0)
            else -> return null
        }
    }

    override val emptyState: EmptyPageState get() {
        return if (showCompleted) {
            EmptyPageState(
                title = fromCharSequence(""),
                message = fromCharSequence(""),
                imageRes = R.drawable.ic_undraw_organizing_projects_0p9a,
            )
        } else {
            EmptyPageState(
                title = fromResource(R.string.unplanned_tasks_empty_page_title),
                message = fromResource(R.string.unplanned_tasks_empty_page_content),
                imageRes = R.drawable.ic_undraw_organizing_projects_0p9a,
            )
        }
    }

    /**
     * Returns the in-memory Boolean set by setParams, not the stored integer.
     */
    override fun getParam(key: String): Any? {
        return when (key) {
            "show_completed" -> showCompleted
            else -> null
        }
    }

    /**
     * Writes to persistent settings only. An unknown key is ignored and nothing is stored.
     */
    override fun setIntParam(key: String, value: Int) {
        val sp = SettingsPreferences.settings
        when (key) {
            "sort_mode" -> sp.putInt("unplanned_tasks_sort_option", value)
            "show_completed" -> sp.putInt("unplanned_tasks_showing_completed_tasks", value)
            else -> return
        }
    }

    override suspend fun loadItems(
        list: List<Note2>,
        boardLists: Map<String, BoardListName>,
        sortOrder: SortOrder,
        locale: Locale,
        params: Map<String, Any>
    ): List<Labeled> {
        val status = if (showCompleted) NoteStatus.DONE else NoteStatus.PENDING
        // A task must meet all four conditions. A pending task with a timestamp, or one placed in
        // a list, is left out even while showCompleted is false.
        val taskList = list.filter {
            it.type == NoteType.TASK
                    && it.taskStatus == status
                    && it.list == null
                    && it.timestamp == null
        }
        // Sorting runs after filtering, so only the matching tasks are ordered.
        val sortedList = taskList.sortWithOrder(sortOrder, locale)
        return sortedList.toListTasks(boardLists)
    }

    override suspend fun fetchItems(
        noteRepository: NoteRepository,
        params: Map<String, Any>
    ): List<Note2> {
        // The query gets the same flag, but loadItems still filters the fetched notes again by
        // type, status, list and timestamp.
        return noteRepository.loadNotes(NoteQueryParams.UnplannedTasks(showCompleted))
    }
}
