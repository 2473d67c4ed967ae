/*
 * One bookmark to push: the bookmark row, the server ids of its tags, and its checklist's server
 * id, which is nullable.
 */
package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Bookmark
import com.squareup.moshi.Json

data class UpdateBookmark(
    @Json(name = "bookmark") val bookmark: Bookmark,
    @Json(name = "tag_ids") val tagIds: List<Int>,
    @Json(name = "checklist_id") val checklistServerId: Int?
)
