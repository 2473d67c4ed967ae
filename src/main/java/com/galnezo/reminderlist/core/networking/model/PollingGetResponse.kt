package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

/**
 * What changed on the server since a time, from GET /polling and POST /full_sync. Each section is
 * absent when nothing of its kind changed; the second list of each section holds the server ids
 * of deleted items.
 */
data class PollingGetResponse(
    @Json(name = "status") val status: Boolean,
    @Json(name = "tags") override val tags: List<Tag>?,
    @Json(name = "board_lists") val boardLists: BoardLists?,
    @Json(name = "notes") val notes: Notes?,
    @Json(name = "repeating_tasks") val repeatingTasks: RepeatingTasks?,
    @Json(name = "reminders") val reminders: Reminders?,
    @Json(name = "bookmarks") val bookmarks: Bookmarks?
) : TagSyncResponse {

    data class BoardLists(
        @Json(name = "board_lists") val boardLists: List<NBoardList> = emptyList(),
        @Json(name = "ids") val ids: List<Int>?
    ) : BoardListResponse {
        override val lists: List<NBoardList>
            get() = boardLists
    }

    data class Notes(
        @Json(name = "notes") val notes: List<GetNote> = emptyList(),
        @Json(name = "note_ids") val noteIds: List<Int>?
    )

    data class RepeatingTasks(
        @Json(name = "tasks") val tasks: List<GetRepeatingTask> = emptyList(),
        @Json(name = "notes_lookup") val notesLookup: List<Int>?
    )

    data class Reminders(
        @Json(name = "reminders") val reminders: List<UpdateReminder> = emptyList(),
        @Json(name = "note_lookup") val noteLookup: List<Int>?
    )

    data class Bookmarks(
        @Json(name = "bookmarks") val bookmarks: List<GetBookmark> = emptyList(),
        @Json(name = "session_note_ids") val sessionNoteIds: List<Int>?
    )
}
