package com.galnezo.reminderlist.features.board

import org.threeten.bp.ZonedDateTime

/**
 * Factory object that is responsible for creating local board lists.
 */
object BoardListFactory {

    /**
     * Factory function for creating lists. Values not given here keep their
     * default values.
     */
    fun createList(name: String, color: String?, weight: Float): BoardList {
        // Id and boardId start as empty strings, and sort order always starts as CREATED_DESC.
        return BoardList(
            id = "",
            boardId = "",
            title = name,
            sortMode = ListSortOrder.CREATED_DESC,
            color = color,
            order = weight,
            created = ZonedDateTime.now(),
            updated = ZonedDateTime.now())
    }
}
