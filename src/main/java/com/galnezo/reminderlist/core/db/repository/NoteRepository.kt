/*
 * Declares note and task storage around the Note2 model. A note carries its tags, a one-time
 * Reminder2, a checklist and a board list; edits pass tag changes as add and remove sets, while
 * the sync path upserts the Note entity with those parts given separately. Local ids are Strings
 * and server ids Ints, and the Int-id deletes return lists of String ids.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.Note
import com.galnezo.reminderlist.core.db.entity.PushedNote
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.reminders.Reminder2
import com.galnezo.reminderlist.features.timeline.TimelineCardCounts
import org.threeten.bp.LocalDate

/**
 * Notes and tasks with their tags, reminder, checklist and board list.
 */
interface NoteRepository {
    /**
     * loadNotes, loadFilteredNotes and countNotes all take the same NoteQueryParams filter type.
     */
    suspend fun loadNotes(params: NoteQueryParams): List<Note2>

    fun loadFilteredNotes(params: NoteQueryParams): List<Note2>

    suspend fun countNotes(params: NoteQueryParams): Int

    suspend fun loadNote(id: String): Note2?

    fun loadNotesByType(type: Int): List<Note2>

    fun loadNotesByState(state: Int): List<Note2>

    suspend fun loadUnfinishedTasksBefore(timestamp: Long): List<Note2>

    suspend fun getRepeatedTaskInstances(repeatingTaskId: String, timestamp: Long): List<Note2>

    suspend fun getTimelineCardCounts(): TimelineCardCounts

    suspend fun countAllCompletedTasks(): Int

    suspend fun countCompletedTasks(startDate: LocalDate, endDate: LocalDate): Map<LocalDate, Int>

    /**
     * MiniTag is a data class, so tags with equal fields share one key; one tag read with two
     * different colors would make two keys.
     */
    suspend fun countCompletedTasksForTags(startDate: LocalDate, endDate: LocalDate): Map<MiniTag, Int>

    suspend fun getTaskRemindersCount(): Int

    suspend fun createOrUpdateNote(note: Note2, newTags: Set<MiniTag>, removedTags: Set<MiniTag>): Note2

    /**
     * Takes the full tag set, where createOrUpdateNote takes added and removed sets.
     */
    suspend fun createNote(note: Note2, tags: Set<MiniTag>): Note2

    suspend fun updateTaskStatus(note: Note2, status: NoteStatus): Note2

    suspend fun updateNoteOnly(note: Note2)

    suspend fun updateOnlyNotes(notes: List<Note2>)

    suspend fun updateRepeatingTaskEntity(note: Note2, checklistId: String?, boardListId: String?)

    suspend fun triggerNoteUpdate(id: String)

    suspend fun triggerNotesUpdate(ids: List<String>, deleted: Boolean)

    suspend fun deleteNote(note: Note2): Int

    suspend fun deleteNotePermanently(note: Note2): Int

    fun deleteNotes(ids: List<Int>, permanently: Boolean): List<String>

    suspend fun deleteNotesWithServerId(ids: List<Int>, permanently: Boolean): List<String>

    fun upsertSyncedNote(
        note: Note,
        tagIds: List<String>?,
        reminder: Reminder2?,
        checklistId: String?,
        listNote: NoteBoardList?
    ): Boolean

    fun recordPushedNotes(notes: List<PushedNote>)
}
