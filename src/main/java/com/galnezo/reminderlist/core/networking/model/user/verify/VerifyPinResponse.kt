package com.galnezo.reminderlist.core.networking.model.user.verify

import com.squareup.moshi.Json

/**
 * token authorises the action the PIN was verified for.
 */
data class VerifyPinResponse(
    @Json(name = "token") val token: String
)
