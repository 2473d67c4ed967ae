package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Provides access to Google Play Billing APIs to query purchases
 * and acknowledge new purchases.
 */
interface BillingManager {

    /**
     * Initiates the connection to Google Play.
     *
     * @param onSuccess invoked with the connection result.
     * @param onError invoked on failure.
     */
    fun startConnection(
        onSuccess: (Boolean) -> Unit,
        onError: () -> Unit,
    )

    /**
     * Indicates whether the billing client is ready.
     */
    fun isReady(): Boolean

    /**
     * Determines whether a valid purchase exists.
     */
    suspend fun hasValidPurchase(): Boolean

    /**
     * Fetches the purchases matching the given [params].
     */
    suspend fun queryPurchases(params: SkuDetailsParams): List<SkuDetails>?

    /**
     * Acknowledges the given [params].
     */
    fun acknowledgePurchase(params: com.android.billingclient.api.AcknowledgePurchaseParams)

    /**
     * Tears down the underlying connection.
     */
    fun endConnection()


    /**
     * Creates the [Purchase.PurchasesResult] params for purchasing [productId].
     */
    fun buildPurchaseParams(productId: String): Purchase.PurchasesResult

    /**
     * Every manager built here is a BillingGateway wrapping the given client, so callers depend
     * only on the interface.
     */
    object BillingManagerFactory {
        /**
         * Create a BillingManager delegating to the provided client.
         */
        fun create(client: BillingClient): BillingManager =
            BillingGateway(client)
    }
}
