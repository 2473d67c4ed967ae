package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * An item the server did not apply: its kind, the reason (such as "STALE_UPDATE") and its id.
 */
data class UpdateError(
    @Json(name = "entity_type") val entityType: String?,
    @Json(name = "code") val code: String?,
    @Json(name = "id") val id: String?
)
