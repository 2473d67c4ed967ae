/*
 * Provides a note source that never yields items: it reports the TASKS type, offers no selection
 * actions, and fetchItems and loadItems both return empty lists whatever they receive. Any screen
 * driven by it therefore only has its empty state, built from the generic request error message
 * resource and an illustration.
 */
package com.galnezo.reminderlist.features.note.unplanned

import app.theme.fromCharSequence
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import java.util.Locale

class ErrorStateSource : NoteSource {

    override val type: UnplannedSource
        get() = UnplannedSource.TASKS

    override val supportedActions: List<SelectionAction>
        get() = emptyList()

    override val emptyState: EmptyPageState
        get() =
            EmptyPageState(
                fromResource(R.string.generic_request_error_message),
                fromCharSequence(""),
                R.drawable.ic_undraw_organizing_projects_0p9a,
            )

    override suspend fun fetchItems(
        repository: NoteRepository,
        params: Map<String, Any>,
    ): List<Note2> = emptyList()

    override suspend fun loadItems(
        notes: List<Note2>,
        boardLists: Map<String, BoardListName>,
        sortMode: SortOrder,
        locale: Locale,
        params: Map<String, Any>,
    ): List<Labeled> = emptyList()

    /**
     * Parameters are ignored because nothing in this source depends on them.
     */
    override fun setParams(params: Map<String, Any>) {
    }
}
