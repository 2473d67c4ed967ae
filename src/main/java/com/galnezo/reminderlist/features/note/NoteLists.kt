package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.replace
import com.galnezo.reminderlist.util.replace
import org.threeten.bp.LocalDate

/**
 * Puts [note] in place of the note with its id; the list is unchanged when it holds no such note.
 */
fun List<Note2>.replaceById(note: Note2): List<Note2> = replace(note) { it.id == note.id }

fun List<Note2>.removeNotesByIds(ids: Collection<String>): List<Note2> = filterNot { it.id in ids }

/**
 * Takes the tag [tagId] off every note that has it.
 */
fun List<Note2>.removeTagById(tagId: String): List<Note2> = map { note ->
    if (note.tags.any { it.id == tagId }) note.copy(tags = note.tags.filterNot { it.id == tagId }.toSet()) else note
}

/**
 * Takes the old copy of [tag] (the tag with its id) off every note that has it and puts [tag] in
 * its place, so a renamed or recoloured tag shows its new values.
 */
fun List<Note2>.updateTag(tag: MiniTag): List<Note2> = map { note ->
    if (note.tags.any { it.id == tag.id }) note.copy(tags = note.tags.replace(tag)) else note
}

/**
 * An unfinished task whose date is before [today]. Notes and undated tasks are never overdue.
 */
fun Note2.isOverdue(today: LocalDate): Boolean =
    type == NoteType.TASK && taskStatus != NoteStatus.DONE && timestamp?.date?.isBefore(today) == true
