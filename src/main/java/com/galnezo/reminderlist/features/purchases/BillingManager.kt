package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.c
import com.android.billingclient.api.h_2
import com.android.billingclient.api.l
import com.android.billingclient.api.m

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
    suspend fun queryPurchases(params: m): List<l>

    /**
     * Acknowledges the given [params].
     */
    fun acknowledgePurchase(params: com.android.billingclient.api.a)

    /**
     * Tears down the underlying connection.
     */
    fun endConnection()


    /**
     * Creates the [h_2.a] params for purchasing [productId].
     */
    fun buildPurchaseParams(productId: String): h_2.a

    /**
     * Every manager built here is a BillingGateway wrapping the given client, so callers depend
     * only on the interface.
     */
    object BillingManagerFactory {
        /**
         * Create a BillingManager delegating to the provided client.
         */
        fun create(client: c): BillingManager =
            BillingGateway(client)
    }
}
