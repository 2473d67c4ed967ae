package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A one-time reminder of a note. relative_time keeps the offset it was picked with, if any.
 */
@Entity(tableName = "single_reminder")
data class SingleReminder(
    @PrimaryKey
    val id: String,
    val timestamp: Long,
    val type: Int,
    @ColumnInfo(name = "relative_time")
    val relativeTime: String?,
    @ColumnInfo(name = "created_at")
    val createdAt: Long
)
