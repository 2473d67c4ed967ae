/*
 * Tags to push, sent whole under "tags"; the reply comes back as a TagUpdateResponse.
 */
package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

data class TagUpdateRequest(
    @Json(name = "tags") val tags: List<Tag>
)
