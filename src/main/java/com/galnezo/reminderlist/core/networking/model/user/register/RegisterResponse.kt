package com.galnezo.reminderlist.core.networking.model.user.register

import com.galnezo.reminderlist.core.networking.model.user.Entitlement
import com.squareup.moshi.Json

/**
 * type is 1 for a new account and 0 for a login. accessTokenExpiry is numeric text.
 */
data class RegisterResponse(
    @Json(name = "user") val user: RegisteredUser,
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "access_token_expiry") val accessTokenExpiry: String?,
    @Json(name = "entitlement") val entitlement: Entitlement?,
    @Json(name = "type") val type: Int
)

data class RegisteredUser(
    @Json(name = "id") val id: String,
    @Json(name = "email") val email: String
)
