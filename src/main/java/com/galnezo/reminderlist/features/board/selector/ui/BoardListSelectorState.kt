/*
 * A snapshot the picker renders: a loaded flag and board lists keyed by name.
 */
package com.galnezo.reminderlist.features.board.selector.ui

import com.galnezo.reminderlist.features.board.BoardList2

data class BoardListSelectorState(
    val initialized: Boolean = false,
    val boardLists: Map<String, BoardList2> = mapOf()
)
