/*
 * Lists the actions the note screen sends to its view model as one sealed hierarchy, so a when
 * over NoteRequest can be checked for completeness. Actions that carry data are data classes, and
 * actions without parameters are singleton objects.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.checklist.Checklist2
import com.galnezo.reminderlist.features.checklist.UpdatedChecklist
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

sealed class NoteRequest : UiAction {

    /**
     * Picks what the screen edits: either an existing note by id, or a new note whose timestamp,
     * bookmark, list and extras may each be null.
     */
    sealed class NoteTarget : NoteRequest() {
        data class LoadNote(val id: String) : NoteTarget()
        data class NewNote(
            val timestamp: ZonedDateTime?,
            val bookmarkId: String?,
            val listId: String?,
            val extras: NoteExtras?
        ) : NoteTarget()
    }

    data class BookmarkLoaded(
        val bookmark: BookmarkItem,
    ) : NoteRequest()

    /**
     * showUpdate defaults to false, so the mode selector's dispatch passes only the type.
     */
    data class UpdateType(
        val type: NoteType,
        val showUpdate: Boolean = false
    ) : NoteRequest()
    data class UpdateStatus(val status: NoteStatus) : NoteRequest()
    data class SaveState(val title: String, val description: String) : NoteRequest()
    /**
     * Unlike SaveState, this carries the optional checklist and whether saving came from a back
     * request.
     */
    data class SaveNote(
        val title: String,
        val description: String,
        val checklist: UpdatedChecklist?,
        val backRequested: Boolean
    ) : NoteRequest()
    object PickDate : NoteRequest()
    object PickTime : NoteRequest()
    data class UpdateBoardList(val list: BoardList2?) : NoteRequest()
    /**
     * source records where the date or time change came from, as a free-form string.
     */
    data class UpdateDateTime(val date: LocalDate?, val time: LocalTime?, val source: String) : NoteRequest()
    data class UpdateTime(val time: LocalTime?, val source: String) : NoteRequest()
    data class UpdateDate(val date: LocalDate?) : NoteRequest()
    object Discard : NoteRequest()
    object Dismiss : NoteRequest()

    data class CreateNewNote(
        val title: String,
        val description: String,
        val checklist: UpdatedChecklist?
    ) : NoteRequest()

    object Retry : NoteRequest()

    data class  ShareNote(
        val checklist: Checklist2?
    ) : NoteRequest()

    object Refresh : NoteRequest()

    object Reload : NoteRequest()

    object Close : NoteRequest()

    data class UpdateChecklist(val checklist: Checklist2) : NoteRequest()
}
