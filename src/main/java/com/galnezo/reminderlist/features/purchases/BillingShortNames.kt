package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/*
 * The purchase lists read Play Billing 4.0.0's SkuDetails (imported as `l`) and Purchase (imported
 * as `h_2`) through these short names; each one is the library getter it stands for.
 */
internal fun SkuDetails.a(): String = description

internal fun SkuDetails.b(): String = freeTrialPeriod

internal fun SkuDetails.e(): Long = priceAmountMicros

internal fun SkuDetails.f(): String = priceCurrencyCode

internal fun SkuDetails.g(): String = sku

internal fun SkuDetails.h(): String = subscriptionPeriod

internal fun SkuDetails.j(): String = type

internal fun Purchase.d(): String? = orderId

/** Billing 4 lists a purchase's products; each purchase here is of one product, the first. */
internal fun Purchase.f(): String = skus[0]

internal val Purchase.sku: String
    get() = skus[0]

/** The purchases screen's key under the name its fragment reads it by. */
typealias PurchasesListPath = PurchasesScreenKey
