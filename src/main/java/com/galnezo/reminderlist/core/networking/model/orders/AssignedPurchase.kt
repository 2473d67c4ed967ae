package com.galnezo.reminderlist.core.networking.model.orders

import com.squareup.moshi.Json

/**
 * A purchase the server has assigned to the account.
 */
data class AssignedPurchase(
    @Json(name = "product_id") val productId: String,
    @Json(name = "order_id") val orderId: String?
)
