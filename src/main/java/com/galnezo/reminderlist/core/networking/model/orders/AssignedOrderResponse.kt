package com.galnezo.reminderlist.core.networking.model.orders

import com.galnezo.reminderlist.core.networking.model.user.Entitlement
import com.squareup.moshi.Json

/**
 * The account's purchases and subscriptions, its entitlement, and the purchases assigned to it.
 */
data class AssignedOrderResponse(
    @Json(name = "purchases") val purchases: List<AssignedPurchase> = emptyList(),
    @Json(name = "subscriptions") val subscriptions: List<AssignedPurchase> = emptyList(),
    @Json(name = "entitlement") val entitlement: Entitlement?,
    @Json(name = "assigned_purchases") val assignedPurchases: List<AssignedPurchase>?
)
