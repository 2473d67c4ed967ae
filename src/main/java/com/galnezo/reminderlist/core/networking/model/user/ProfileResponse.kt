/*
 * The account's profile: the email must be present to parse, while display name, referral code and
 * entitlement may be null.
 */
package com.galnezo.reminderlist.core.networking.model.user

import com.squareup.moshi.Json

data class ProfileResponse(
    @Json(name = "email") val email: String,
    @Json(name = "display_name") val displayName: String?,
    @Json(name = "referral_code") val referralCode: String?,
    @Json(name = "entitlement") val entitlement: Entitlement?
)
