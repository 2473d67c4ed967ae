package com.galnezo.reminderlist.core.networking.model.user.register

import com.squareup.moshi.Json

/**
 * Login or sign-up with a password or, for Google, an ID token. userId is this device's id;
 * device is the device description as JSON.
 */
data class RegisterRequest(
    @Json(name = "email") val email: String,
    @Json(name = "password") val password: String?,
    @Json(name = "token") val token: String?,
    @Json(name = "user_id") val userId: String?,
    @Json(name = "fcm_token") val fcmToken: String?,
    @Json(name = "device") val device: String?,
    @Json(name = "locale") val locale: String,
    @Json(name = "referral_code") val referralCode: String?
)
