package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Links a tag to a repeating task. Both rows must exist while the link does.
 */
@Entity(
    tableName = "RepeatingTaskTags",
    primaryKeys = ["tag_id", "rtask_id"],
    foreignKeys = [
        ForeignKey(entity = Tag::class, parentColumns = ["id"], childColumns = ["tag_id"]),
        ForeignKey(entity = RepeatingTask::class, parentColumns = ["id"], childColumns = ["rtask_id"])
    ]
)
data class RepeatingTaskTag(
    @ColumnInfo(name = "tag_id")
    val tagId: String,
    @ColumnInfo(name = "rtask_id", index = true)
    val repeatingTaskId: String
)
