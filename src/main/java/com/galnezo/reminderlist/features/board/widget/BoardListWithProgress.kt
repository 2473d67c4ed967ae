/*
 * Pairs a board list with its progress, which may be absent.
 */
package com.galnezo.reminderlist.features.board.widget

import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.ListProgress

data class BoardListWithProgress(val list: BoardList2, val progress: ListProgress?)
