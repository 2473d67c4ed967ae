package com.galnezo.reminderlist.features.user.login

import com.squareup.moshi.Json

/**
 * POST (no password yet) or PUT (change) /password/update. notify is 1 when the account should get
 * an e-mail about the change.
 */
data class CreatePasswordRequest(
    @Json(name = "current_pass") val currentPass: String?,
    @Json(name = "password") val password: String,
    @Json(name = "password_confirm") val passwordConfirm: String,
    @Json(name = "user_id") val userId: String,
    @Json(name = "notify") val notify: Int
)

data class CreatePasswordResponse(
    @Json(name = "status") val status: Int?
)
