/*
 * Immutable record of one note or task: its text, timestamps, sync fields, tags, type, status,
 * priority, and an optional reminder, checklist and board list. displayTitle chooses the text to
 * show, and Note2 is another name for the same type.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.reminders.Reminder2
import org.threeten.bp.ZonedDateTime

/**
 * created and updated default to a new ZonedDateTime.now() on each construction; copy() keeps the existing
 * values instead.
 */
data class Note(
    val id: String,
    val serverId: Int? = null,
    val title: String,
    val description: String,
    val created: ZonedDateTime = ZonedDateTime.now(),
    val updated: ZonedDateTime  = ZonedDateTime.now(),
    val timestamp: Timestamp? = null,
    val completedAt: ZonedDateTime? = null,
    val syncedAt: Double? = null,
    val tags: Set<MiniTag> = emptySet(),
    val type: NoteType,
    val taskStatus: NoteStatus,
    val priority: Priority,
    val reminder: Reminder2? = null,
    val checklist: ChecklistMetadata? = null,
    val list: NoteBoardList? = null,
    val generatedBy: NoteKind,
    val repeatingTaskId: String? = null,
    val repeatingTaskExcluded: Boolean = false,
    val deleted: Boolean,
) {

    /**
     * Uses description only when title is exactly empty, so a title of spaces is kept; for
     * example, title "" with description "Buy milk" shows "Buy milk".
     */
    val displayTitle get() = if (title.isEmpty()) description else title
}

typealias Note2 = Note
