/*
 * Holds the new access token, which is null when the response omits it.
 */
package com.galnezo.reminderlist.core.networking.model.user.register

import com.squareup.moshi.Json

data class RefreshTokenResponse(
    @Json(name = "access_token") val accessToken: String?
)
