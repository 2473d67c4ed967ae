package com.galnezo.reminderlist.core.networking.model.orders

import com.squareup.moshi.Json

/**
 * A purchase the server has assigned to the account; [purchaseState] follows Play's purchase states
 * (1 bought, 2 pending) and is 0 when the server could not check the order.
 */
data class AssignedPurchase(
    @Json(name = "product_id") val productId: String,
    @Json(name = "order_id") val orderId: String?,
    @Json(name = "purchase_state") val purchaseState: Int = 0
)
