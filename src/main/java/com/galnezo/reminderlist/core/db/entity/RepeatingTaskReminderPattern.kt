package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The relative reminder pattern that a repeating task's instances get. Pass 0 as id on insert.
 */
@Entity(tableName = "repeating_task_reminder_pattern")
data class RepeatingTaskReminderPattern(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "rtask_id", index = true)
    val taskId: String,
    val pattern: String
)
