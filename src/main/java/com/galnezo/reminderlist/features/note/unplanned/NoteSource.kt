/*
 * Defines the contract each unplanned-list source implements: setParams takes screen arguments,
 * fetchItems loads raw Note2 items from a NoteRepository, and loadItems filters, orders and labels
 * them into Labeled rows, while type, supportedActions and emptyState describe the list.
 */
package com.galnezo.reminderlist.features.note.unplanned

import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import java.util.Locale

interface NoteSource {
    val type: UnplannedSource
    val supportedActions: List<SelectionAction>
    val emptyState: EmptyPageState

    suspend fun loadItems(
        notes: List<Note2>,
        boardLists: Map<String, BoardListName>,
        sortMode: SortOrder,
        locale: Locale,
        params: Map<String, Any>,
    ): List<Labeled>

    suspend fun fetchItems(
        repository: NoteRepository,
        params: Map<String, Any>,
    ): List<Note2>

    fun setParams(params: Map<String, Any>)

    /**
     * By default no parameters are kept: getParam and getIntParam return null and setIntParam
     * discards its value unless overridden.
     */
    fun getParam(key: String): Any? = null

    fun getIntParam(key: String): Int? = null

    fun setIntParam(key: String, value: Int) {
    }
}
