/*
 * Pairs the token from GeneratePinResponse with the PIN to be checked.
 */
package com.galnezo.reminderlist.core.networking.model.user.verify

import com.squareup.moshi.Json

data class VerifyPinRequest(
    @Json(name = "token") val token: String,
    @Json(name = "pin") val pin: String
)
