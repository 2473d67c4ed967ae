package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Links a tag to a repeating reminder. Both rows must exist while the link does.
 */
@Entity(
    tableName = "ReminderTags",
    primaryKeys = ["tag_id", "reminder_id"],
    foreignKeys = [
        ForeignKey(entity = Tag::class, parentColumns = ["id"], childColumns = ["tag_id"]),
        ForeignKey(entity = Reminder::class, parentColumns = ["id"], childColumns = ["reminder_id"])
    ]
)
data class ReminderTag(
    @ColumnInfo(name = "tag_id")
    val tagId: String,
    @ColumnInfo(name = "reminder_id", index = true)
    val reminderId: String
)
