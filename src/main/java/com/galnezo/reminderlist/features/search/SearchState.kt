/*
 * Holds the whole search screen state: the mode, the text or tag id being searched, and the result
 * lists, sections and lookup maps that the section holders render. Being a data class of vals, it
 * changes only by building a new instance, for example with copy.
 */
package com.galnezo.reminderlist.features.search

import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import org.threeten.bp.ZonedDateTime

data class SearchState(
    val initialized: Boolean = false,
    val mode: SearchMode = SearchMode.QUERY,
    val query: String = "",
    val queryTagId: String = "",
    val tasks: List<Note2> = listOf(),
    val notes: List<Note2> = listOf(),
    val tags: List<MiniTag> = listOf(),
    val boardListNames: Map<String, BoardListName> = mapOf(),
    val repeatingTasks: List<RepeatingTask2> = listOf(),
    val reminders: List<ReminderModel> = listOf(),
    val reminderSchedules: Map<String, ZonedDateTime> = mapOf(),
    val bookmarks: List<BookmarkItem> = listOf(),
    val tasksSection: List<Labeled> = listOf(),
    val notesSection: List<Labeled> = listOf(),
    val boardLists: List<BoardList2> = listOf()
) {
    companion object {
        /**
         * Differs from the no-argument constructor only by setting initialized to true, while
         * every string, list and map stays empty.
         */
        fun createInitialState(): SearchState {
            return SearchState(
                initialized = true
            )
        }
    }

    /**
     * Checks only the field that matches the mode, so a leftover query is ignored in TAG mode;
     * whitespace-only values such as "  " count as no term.
     */
    fun hasSearchTerm(): Boolean {
        return when (mode) {
            SearchMode.QUERY -> query.isNotBlank()
            SearchMode.TAG -> queryTagId.isNotBlank()
        }
    }
}
