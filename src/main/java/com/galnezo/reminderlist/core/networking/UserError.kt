/*
 * Moshi-generated model of an error body; both fields are nullable, so {} parses to all nulls.
 */
package com.galnezo.reminderlist.core.networking

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserError(
    @Json(name = "msg") val msg: String?,
    @Json(name = "error_msg") val error: String?
)
