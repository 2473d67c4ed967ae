/*
 * Holds only the account's entitlement, which is null when the JSON lacks it.
 */
package com.galnezo.reminderlist.core.networking.model.user

import com.squareup.moshi.Json

data class ConfigResponse(
    @Json(name = "entitlement") val entitlement: Entitlement?
)
