package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Bookmark
import com.squareup.moshi.Json

/**
 * A bookmark (template) from the server with the server ids of its tags and its checklist.
 */
data class GetBookmark(
    @Json(name = "bookmark") val item: Bookmark,
    @Json(name = "tag_ids") val tags: List<Int>?,
    @Json(name = "checklist") val checklist: ChecklistModel?
)
