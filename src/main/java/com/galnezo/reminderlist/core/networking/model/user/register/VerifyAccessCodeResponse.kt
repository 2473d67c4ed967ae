package com.galnezo.reminderlist.core.networking.model.user.register

import com.squareup.moshi.Json

/**
 * validated is 1 when the code was accepted; message is shown either way.
 */
data class VerifyAccessCodeResponse(
    @Json(name = "validated") val validated: Int,
    @Json(name = "message") val message: String?
)
