package com.galnezo.reminderlist.data.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.galnezo.reminderlist.features.purchases.BillingManager

/**
 * Carries what Play Billing reports into the [EntitlementStore], and acknowledges bought purchases
 * (Play refunds a purchase that stays unacknowledged).
 */
object EntitlementSync {

    fun acknowledgeIfNeeded(billingClient: BillingManager, purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged) return
        billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        )
    }

    /**
     * Stores the state of each purchased or pending product. With [complete] the purchases are all
     * that billing reports as owned, so products missing from them are dropped from the store.
     */
    fun saveEntitlements(store: EntitlementStore, purchases: List<Purchase>, complete: Boolean) {
        val states = mutableMapOf<String, EntitlementStatus>()
        for (purchase in purchases) {
            val status = when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> EntitlementStatus.PURCHASED
                Purchase.PurchaseState.PENDING -> EntitlementStatus.PENDING
                else -> continue
            }
            purchase.skus.forEach { states[it] = status }
        }
        store.saveProducts(states, complete)
    }
}
