package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Links a tag to a note. Both rows must exist while the link does.
 */
@Entity(
    tableName = "note_tag",
    primaryKeys = ["tag_id", "note_id"],
    foreignKeys = [
        ForeignKey(entity = Tag::class, parentColumns = ["id"], childColumns = ["tag_id"]),
        ForeignKey(entity = Note::class, parentColumns = ["id"], childColumns = ["note_id"])
    ]
)
data class NoteTag(
    @ColumnInfo(name = "tag_id")
    val tagId: String,
    @ColumnInfo(name = "note_id", index = true)
    val noteId: String
)
