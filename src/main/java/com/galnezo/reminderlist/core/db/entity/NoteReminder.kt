/*
 * Join row pairing a reminder with a note; it declares no foreign keys, so neither row is checked
 * to exist.
 */
package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * Links a single reminder to its note.
 */
@Entity(
    tableName = "note_reminder",
    primaryKeys = ["reminder_id", "note_id"],
    indices = [Index(value = ["reminder_id", "note_id"], unique = true)]
)
/**
 * The unique index repeats the primary key's columns in the same order.
 */
data class NoteReminder(
    @ColumnInfo(name = "reminder_id")
    val reminderId: String,
    @ColumnInfo(name = "note_id")
    val noteId: String
)
