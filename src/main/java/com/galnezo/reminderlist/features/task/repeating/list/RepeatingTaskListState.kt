/*
 * Holds the list screen's state: whether loading has finished, the tasks, and board list names by
 * key, all empty or false by default.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

data class RepeatingTaskListState(
    val initialized: Boolean = false,
    val tasks: List<RepeatingTask2> = emptyList(),
    val boardMap: Map<String, BoardListName> = emptyMap(),
)
