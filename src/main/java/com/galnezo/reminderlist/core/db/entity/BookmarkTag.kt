package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Links a tag to a bookmark. Both rows must exist while the link does.
 */
@Entity(
    tableName = "bookmark_tag",
    primaryKeys = ["tag_id", "bookmark_id"],
    foreignKeys = [
        ForeignKey(entity = Tag::class, parentColumns = ["id"], childColumns = ["tag_id"]),
        ForeignKey(entity = Bookmark::class, parentColumns = ["id"], childColumns = ["bookmark_id"])
    ]
)
data class BookmarkTag(
    @ColumnInfo(name = "tag_id")
    val tagId: String,
    @ColumnInfo(name = "bookmark_id", index = true)
    val bookmarkId: String
)
