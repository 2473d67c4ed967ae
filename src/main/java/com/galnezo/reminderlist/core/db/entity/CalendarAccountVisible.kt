package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Whether the app shows a calendar (1) or hides it (0).
 */
@Entity(tableName = "calendar_account_visible")
data class CalendarAccountVisible(
    @PrimaryKey
    val id: Long,
    @ColumnInfo(name = "app_visible")
    val appVisible: Int
)
