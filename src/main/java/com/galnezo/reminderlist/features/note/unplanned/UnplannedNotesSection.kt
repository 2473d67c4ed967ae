/*
 * Supplies the unplanned-notes source with its empty page, the selection actions it offers, a
 * stored sort option and its list content. fetchItems asks the repository for notes without a
 * list. loadItems then keeps only LOG-type notes that have neither a list nor a timestamp, sorts
 * them and maps them to labeled rows using the board names. Only the "sort_mode" key is read or
 * written, under its own settings entry.
 */
package com.galnezo.reminderlist.features.note.unplanned

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.features.note.list.toListTasks
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import app.theme.fromResource
import java.util.Locale

class UnplannedNotesSection : NoteSource {
    override val type: UnplannedSource
        get() = UnplannedSource.NOTES

    override val emptyState: EmptyPageState
        get() = EmptyPageState(
            title = fromResource(R.string.unplanned_notes_empty_page_title),
            message = fromResource(R.string.unplanned_notes_empty_page_content),
            imageRes = R.drawable.ic_undraw_empty_xct9
        )

    override val supportedActions: List<SelectionAction>
        get() = listOf(
            SelectionAction.CHANGE_DATE,
            SelectionAction.MOVE_BOARD,
            SelectionAction.DELETE,
            SelectionAction.CHANGE_PRIORITY,
            SelectionAction.CHANGE_TO_TASK
        )

    /**
     * Returns the saved sort option, or 0 when none is saved yet; any other key gives null.
     */
    override fun getIntParam(key: String): Int? {
        val prefs = SettingsPreferences.settings
        return if (key == "sort_mode") {
            prefs.getInt("unplanned_notes_sort_option", 0)
        } else {
            null
        }
    }

    override fun setParams(params: Map<String, Any>) {}

    /**
     * Stores the value only for "sort_mode"; any other key is dropped without error.
     */
    override fun setIntParam(key: String, value: Int) {
        val prefs = SettingsPreferences.settings
        if (key == "sort_mode") {
            prefs.putInt("unplanned_notes_sort_option", value)
        }
    }

    /**
     * params is not used here; the query alone decides which notes come back.
     */
    override suspend fun fetchItems(repository: NoteRepository, params: Map<String, Any>): List<Note2> {
        val dataRows = repository.loadNotes(NoteQueryParams.NotesWithoutListParams)

        return dataRows
    }

    override suspend fun loadItems(items: List<Note2>, boardLists: Map<String, BoardListName>, sortOrder: SortOrder, locale: Locale, params: Map<String, Any>): List<Labeled> {
        // Filters again in memory, so a note with a list, a timestamp or a non-LOG type is left
        // out even if the query returned it.
        val filteredData = items.filter {
            it.type == NoteType.LOG &&
                    it.list == null &&
                    it.timestamp == null
        }

        // Sort by the chosen order
        val sortedData = filteredData.sortWithOrder(sortOrder, locale)

        // Map to UI models
        return sortedData.toListTasks(
            boardMap = boardLists
        )
    }
}
