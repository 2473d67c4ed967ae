/*
 * Four NoteRepository queries for the search. Each loads notes with one NoteQueryParams, either a
 * text Search or a Tag id, and keeps a single NoteType: TASK for tasks and LOG for notes.
 */
package com.galnezo.reminderlist.features.search

import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteType

/**
 * The search reads tasks and notes apart from one query; notes outside any board list count too.
 */
internal suspend fun NoteRepository.searchTasks(query: String): List<Note2> =
    loadNotes(NoteQueryParams.Search(query, false)).filter { it.type == NoteType.TASK }

/**
 * Notes are the LOG type. This runs its own load, so tasks and notes for one query are read twice.
 */
internal suspend fun NoteRepository.searchNotes(query: String): List<Note2> =
    loadNotes(NoteQueryParams.Search(query, false)).filter { it.type == NoteType.LOG }

/**
 * The tag counterparts filter a Tag load the same way.
 */
internal suspend fun NoteRepository.loadTasksWithTag(tagId: String): List<Note2> =
    loadNotes(NoteQueryParams.Tag(tagId, false)).filter { it.type == NoteType.TASK }

internal suspend fun NoteRepository.loadNotesWithTag(tagId: String): List<Note2> =
    loadNotes(NoteQueryParams.Tag(tagId, false)).filter { it.type == NoteType.LOG }
