package com.galnezo.reminderlist.core.networking.model.user.register

import com.squareup.moshi.Json

/**
 * status is 1 when the server ended the session.
 */
data class LogoutResponse(
    @Json(name = "status") val status: Int
)
