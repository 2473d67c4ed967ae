package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * A server id with the time it was last updated (epoch seconds) and a 0/1 deleted flag.
 */
data class PolledId(
    @Json(name = "id") val id: Int,
    @Json(name = "updated_at") val updatedAt: Double,
    @Json(name = "deleted") val deleted: Int
)
