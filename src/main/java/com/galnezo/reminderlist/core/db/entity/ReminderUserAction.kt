package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * What the user did with a reminder's notification (the NotificationAction code) and when.
 * Pass 0 as id on insert so the row gets the next one.
 */
@Entity(tableName = "reminder_user_action")
data class ReminderUserAction(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "reminder_id")
    val reminderId: String,
    @ColumnInfo(name = "action_type")
    val type: Int,
    @ColumnInfo(name = "created_at")
    val createdAt: Long
)
