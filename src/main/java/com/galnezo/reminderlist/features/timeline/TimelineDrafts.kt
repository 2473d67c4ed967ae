/*
 * Holds board list names keyed by string, empty by default.
 */
package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.features.board.BoardListName

data class TimelineDrafts(
    val lists: Map<String, BoardListName> = emptyMap()
)
