package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

/**
 * GET /templates: the bookmarks with their tags, and the server ids of deleted bookmarks.
 */
data class BookmarkGetResponse(
    @Json(name = "tags") override val tags: List<Tag>?,
    @Json(name = "items") val items: List<GetBookmark> = emptyList(),
    @Json(name = "server_ids") val serverIds: List<Int>?
) : TagSyncResponse
