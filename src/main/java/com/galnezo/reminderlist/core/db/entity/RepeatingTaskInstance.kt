package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * Maps a note made by a repeating task to the task and the time it was made for.
 */
@Entity(
    tableName = "rtask_instance_mapping",
    primaryKeys = ["rtask_id", "instance_id"],
    indices = [Index(value = ["rtask_id", "instance_id"], unique = true)]
)
data class RepeatingTaskInstance(
    @ColumnInfo(name = "rtask_id")
    val taskId: String,
    @ColumnInfo(name = "instance_id")
    val id: String,
    @ColumnInfo(name = "original_timestamp")
    val timestamp: Long
)
