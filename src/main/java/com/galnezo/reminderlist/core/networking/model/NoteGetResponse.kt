package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

/**
 * One page of GET /notes: the notes with the tags and board lists they refer to, the server ids
 * of deleted notes and the paging metadata.
 */
data class NoteGetResponse(
    @Json(name = "notes") val notes: List<GetNote> = emptyList(),
    @Json(name = "tags") override val tags: List<Tag>?,
    @Json(name = "board_lists") val boardLists: List<NBoardList>?,
    @Json(name = "deleted") val deleted: List<Int>?,
    @Json(name = "metadata") val metadata: GetResponseMetadata?
) : TagSyncResponse, BoardListResponse {
    override val lists: List<NBoardList>?
        get() = boardLists
}
