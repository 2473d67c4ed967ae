/*
 * Gathers, as one read-only value, the data kept for a note while it is created or edited: the
 * note, its tags, list, bookmark, saved title and description, type, status, priority, reminder
 * and several display flags. Changes are made through the data class copy, which yields a new
 * state each time.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.reminders.datefields.SingleRelativeReminder
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import org.threeten.bp.LocalTime

/**
 * Defaults agree with each other: type and the new note are both LOG, mode is CREATE, initialized
 * is false, totalReminders starts at -1, and the optional fields start null.
 */
data class NoteState(
    val initialized: Boolean = false,
    val mode: NoteEditMode = NoteEditMode.CREATE,
    val note: Note2 = newNote(type = NoteType.LOG),
    val timestamp: Timestamp? = null,

    val tags: ManageTagsState = ManageTagsState(),

    val list: NoteBoardList? = null,
    val bookmark: BookmarkMetaData? = null,

    val savedTitle: String = "",
    val savedDescription: String = "",
    val type: NoteType = NoteType.LOG,
    val taskStatus: NoteStatus = NoteStatus.PENDING,
    val priority: Priority = Priority.UNPRIORITZED,
    val reminder: SingleRelativeReminder? = null,
    val totalReminders: Int = -1,

    val showModeSelector: Boolean = true,
    val showAddCta: Boolean = true,
    val checklist: ChecklistState = ChecklistState(),
    val conflictSuggestion: LocalTime? = null,
)
