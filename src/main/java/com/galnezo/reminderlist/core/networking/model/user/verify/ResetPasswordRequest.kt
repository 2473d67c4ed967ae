/*
 * Asks for a password reset, naming only the account's email address.
 */
package com.galnezo.reminderlist.core.networking.model.user.verify

import com.squareup.moshi.Json

data class ResetPasswordRequest(
    @Json(name = "email") val email: String
)
