package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Puts a repeating task on a board list; a task sits at most once on a list.
 */
@Entity(
    tableName = "board_list_rtask",
    primaryKeys = ["board_list_id", "rtask_id"]
)
data class BoardListRepeatingTask(
    @ColumnInfo(name = "rtask_id", index = true)
    val repeatingTaskId: String,
    @ColumnInfo(name = "board_list_id", index = true)
    val boardListId: String
)
