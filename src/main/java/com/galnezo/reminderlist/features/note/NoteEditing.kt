package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.reminders.datefields.matchesReminder
import com.galnezo.reminderlist.features.tags.manage.hasChanges
import org.threeten.bp.ZonedDateTime

typealias NoteEditMode = EditMode

typealias ItemType = NoteType

typealias ItemStatus = NoteStatus

/**
 * A blank, unsaved note: an empty id, pending, without priority, made by the user. A null type
 * gives a LOG note.
 */
fun newNote(created: ZonedDateTime = ZonedDateTime.now(), type: NoteType?): Note = Note(
    id = "",
    title = "",
    description = "",
    created = created,
    updated = created,
    type = type ?: NoteType.LOG,
    taskStatus = NoteStatus.PENDING,
    priority = Priority.UNPRIORITZED,
    generatedBy = NoteKind.USER,
    deleted = false,
)

/**
 * The inverse of typeToDbInt: 1 is a task, anything else a note.
 */
fun Int.intToItemType(): NoteType = if (this == NoteType.TASK.typeToDbInt()) NoteType.TASK else NoteType.LOG

/**
 * In CREATE mode any non-blank text counts as a change; otherwise the text and every edited field
 * are compared with the loaded note, and pending tag edits count too.
 */
fun hasChanges(state: NoteState, title: String, description: String): Boolean {
    if (state.mode == EditMode.CREATE) {
        return title.isNotBlank() || description.isNotBlank()
    }
    val note = state.note
    return title != note.title ||
        description != note.description ||
        state.timestamp != note.timestamp ||
        state.type != note.type ||
        state.taskStatus != note.taskStatus ||
        state.priority != note.priority ||
        state.list?.listId != note.list?.listId ||
        !matchesReminder(state.reminder, note.reminder) ||
        state.tags.hasChanges()
}

fun toggleStatus(status: NoteStatus): NoteStatus = if (status == NoteStatus.DONE) NoteStatus.PENDING else NoteStatus.DONE

/**
 * A task with neither a date nor a list: it shows on the unplanned tasks screen.
 */
val Note2.isUnplannedTask: Boolean get() = type == NoteType.TASK && timestamp == null && list == null

/**
 * A note with neither a date nor a list: it shows on the unplanned notes screen.
 */
val Note2.isUnplannedNote: Boolean get() = type == NoteType.LOG && timestamp == null && list == null
