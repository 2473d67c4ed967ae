package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

/**
 * Tags from GET /tags, or the tags the server stored on POST/PUT, with any update errors.
 */
data class TagUpdateResponse(
    @Json(name = "tags") val tags: List<Tag> = emptyList(),
    @Json(name = "errors") val errors: List<UpdateError>?
)
