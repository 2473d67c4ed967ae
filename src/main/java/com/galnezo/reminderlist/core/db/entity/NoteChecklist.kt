/*
 * Room join entity tying a checklist to a note; each pair is stored once, and the foreign keys
 * need both the Checklist and the Note row to exist.
 */
package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Links a checklist to a note.
 */
@Entity(
    tableName = "note_checklist",
    primaryKeys = ["checklist_id", "note_id"],
    foreignKeys = [
        ForeignKey(entity = Checklist::class, parentColumns = ["id"], childColumns = ["checklist_id"]),
        ForeignKey(entity = Note::class, parentColumns = ["id"], childColumns = ["note_id"])
    ]
)
/**
 * note_id is indexed alone; checklist_id uses the primary key's index.
 */
data class NoteChecklist(
    @ColumnInfo(name = "checklist_id")
    val checklistId: String,
    @ColumnInfo(name = "note_id", index = true)
    val noteId: String
)
