package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * Paging data of a GET response: next is the "after" value of the next page, absent on the last.
 */
data class GetResponseMetadata(
    @Json(name = "next") val next: Double?
)
