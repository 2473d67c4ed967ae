package com.galnezo.reminderlist.features.board

/**
 * The board list model under the name most callers use; the database row is
 * [com.galnezo.reminderlist.core.db.entity.BoardList].
 */
typealias BoardList = BoardList2
