package com.galnezo.reminderlist.core.networking.model.user

import com.squareup.moshi.Json

/**
 * The account's entitlement as the server reports it: tier 0 is free, 1 and above premium.
 */
data class Entitlement(
    @Json(name = "tier") val tier: Int
)
