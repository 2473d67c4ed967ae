package com.galnezo.reminderlist.core.networking.model.user.verify

import com.squareup.moshi.Json

/**
 * token identifies the PIN that was sent; it is passed back with the PIN to verify it.
 */
data class GeneratePinResponse(
    @Json(name = "token") val token: String
)
