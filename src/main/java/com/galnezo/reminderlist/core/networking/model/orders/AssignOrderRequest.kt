/*
 * Keeps subscription orders and in-app purchase orders apart, under "subs" and "inapp".
 */
package com.galnezo.reminderlist.core.networking.model.orders

import com.squareup.moshi.Json

data class AssignOrderRequest(
    @Json(name = "subs") val subs: List<AssignOrder>,
    @Json(name = "inapp") val inapp: List<AssignOrder>
)
