/*
 * Wraps a Play Billing client behind BillingManager, turning its listener-based calls into plain
 * callbacks and suspend functions. startConnection reports readiness through onConnected and
 * reports a dropped link through onDisconnected, and isReady mirrors the client's own state. Query
 * failures become null or false instead of being thrown, so callers must treat those values as
 * "unknown or failed".
 */
package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BillingGateway(private val client: BillingClient) : BillingManager {
    override fun endConnection() {
        client.endConnection()
    }

    /**
     * Suspends until the details callback fires; a non-OK response or a null list both resume with
     * null, so callers cannot tell which failure happened.
     */
    override suspend fun queryPurchases(params: SkuDetailsParams): List<SkuDetails>? =
        suspendCoroutine { continuation ->
            querySkuDetails(
                params,
                onSuccess = { continuation.resume(it) },
                onError = { continuation.resume(null) }
            )
        }

    private fun querySkuDetails(
        params: SkuDetailsParams,
        onSuccess: (List<SkuDetails>) -> Unit,
        onError: () -> Unit
    ) {
        client.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                onSuccess(details)
            } else {
                onError()
            }
        }
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams) {
        // The acknowledgement result goes to a listener that does nothing, so the caller never
        // learns whether the acknowledgement failed.
        client.acknowledgePurchase(params, EmptyAcknowledgeListener)
    }

    private object EmptyAcknowledgeListener : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        }
    }

    override fun startConnection(
        onConnected: (ready: Boolean) -> Unit,
        onDisconnected: () -> Unit,
    ) {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any response other than OK is reported as onConnected(false), not as a
                // disconnect.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onConnected(true)
                } else {
                    onConnected(false)
                }
            }

            override fun onBillingServiceDisconnected() {
                onDisconnected()
            }
        })
    }

    /**
     * Returns the client's queryPurchases result for the given SKU type directly, without
     * suspending.
     */
    override fun buildPurchaseParams(type: String): Purchase.PurchasesResult =
        client.queryPurchases(type)

    override fun isReady(): Boolean = client.isReady
    /**
     * Resumes with true only when the query succeeds and at least one in-app purchase is
     * PURCHASED; a list holding only pending purchases gives false.
     */
    override suspend fun hasValidPurchase(): Boolean = suspendCoroutine { continuation ->
        queryPurchasesInApp { result ->
            continuation.resume(result)
        }
    }

    private fun queryPurchasesInApp(onResult: (Boolean) -> Unit) {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            onResult(
                result.responseCode == BillingClient.BillingResponseCode.OK &&
                    purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            )
        }
    }
}
