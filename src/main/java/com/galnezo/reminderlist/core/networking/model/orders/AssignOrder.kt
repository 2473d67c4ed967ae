/*
 * Pairs a Play product id with its order id, which may be null.
 */
package com.galnezo.reminderlist.core.networking.model.orders

import com.squareup.moshi.Json

data class AssignOrder(
    @Json(name = "product_id") val productId: String,
    @Json(name = "order_id") val orderId: String?
)
