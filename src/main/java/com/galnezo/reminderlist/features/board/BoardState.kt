/*
 * Holds an immutable snapshot of the board: lists keyed by id, draft notes, and flags for
 * selection and mode. Derived views are computed lazily, once per instance, so an instance made by
 * copy() with new data computes them afresh.
 */
package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteStatus

data class BoardState(
    val initialized: Boolean = false,
    val lists: Map<String, BoardList2> = emptyMap(),
    val drafts: List<Note2> = emptyList(),
    val repeatingTasks: Int = 0,
    val currentListId: String? = null,
    val showAllMode: Boolean = false,
    val listProgress: Map<String, ListProgress>? = null
) {
    /**
     * Uses BoardList2's own ordering, and both the active and completed filters build on it.
     */
    private val allLists: List<BoardList2> by lazy { lists.values.sorted() }

    /**
     * Active and completed lists split allLists on archived and keep the sorted() order.
     */
    val activeLists: List<BoardList2> by lazy { allLists.filter { !it.archived } }
    val pendingDrafts: List<Note2> by lazy { drafts.filter { it.taskStatus == NoteStatus.PENDING } }
    /**
     * Computed from all drafts, not only pending ones, together with repeatingTasks.
     */
    val progress: ListProgress by lazy { drafts.calculateProgress(repeatingTasks) }
    val completedLists: List<BoardList2> by lazy { allLists.filter { it.archived } }

    /**
     * Linear scan that returns the first draft with a matching id, or null if none matches.
     */
    fun findDraft(id: String): Note2? {
        return drafts.firstOrNull { it.id == id }
    }
}
