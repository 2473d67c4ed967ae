package com.galnezo.reminderlist.features.board.action

import com.galnezo.reminderlist.features.board.BoardList2

/**
 * A board list paired with whether it is selected.
 */
data class ListName(val list: BoardList2, val selected: Boolean)
