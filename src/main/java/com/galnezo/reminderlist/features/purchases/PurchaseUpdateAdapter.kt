package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Forwards every onPurchasesUpdated() call to the lambda, passing both arguments unchanged.
 */
private class PurchaseUpdateAdapter(
    private val callback: (BillingResult, List<Purchase>?) -> Unit
) : PurchasesUpdatedListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        callback.invoke(billingResult, purchases)
    }
}
