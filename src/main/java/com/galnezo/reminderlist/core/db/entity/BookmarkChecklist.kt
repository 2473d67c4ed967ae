/*
 * Room join entity tying a checklist to a bookmark; the composite key allows each pair once, and
 * the foreign keys need both the Checklist and the Bookmark row to exist.
 */
package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Links a checklist to a bookmark.
 */
@Entity(
    tableName = "bookmark_checklist",
    primaryKeys = ["checklist_id", "bookmark_id"],
    foreignKeys = [
        ForeignKey(entity = Checklist::class, parentColumns = ["id"], childColumns = ["checklist_id"]),
        ForeignKey(entity = Bookmark::class, parentColumns = ["id"], childColumns = ["bookmark_id"])
    ]
)
/**
 * bookmark_id gets its own index; checklist_id leads the primary key, whose index serves lookups
 * by it.
 */
data class BookmarkChecklist(
    @ColumnInfo(name = "checklist_id")
    val checklistId: String,
    @ColumnInfo(name = "bookmark_id", index = true)
    val bookmarkId: String
)
