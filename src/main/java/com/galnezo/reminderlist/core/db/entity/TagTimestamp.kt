package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.ForeignKey.Companion.CASCADE
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows one row per tag and timestamp; inserting the same pair twice violates
 * the constraint.
 */
@Entity(
    tableName = "tag_timestamp",
    foreignKeys = [
        ForeignKey(
            entity = Tag::class,
            parentColumns = ["id"],
            childColumns = ["tag_id"],
            // When a certain Tag gets removed, we want all the TagTimestamps for that tag also
            // get removed.
            onDelete = CASCADE // Tag --> <TagTimestamps>
        )
    ],
    indices = [
        Index(value = ["tag_id", "timestamp"], unique = true)
    ]
)
/**
 * Pass 0 as id on insert so Room generates it.
 */
data class TagTimestamp(

    @PrimaryKey(autoGenerate = true)
    val id: Int,

    @ColumnInfo(name = "tag_id", index = true)
    val tagId: String,

    @ColumnInfo()
    val timestamp: Long
)
