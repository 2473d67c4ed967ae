package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.g_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.k_2

/**
 * Forwards every a() call to the lambda, passing both arguments unchanged.
 */
private class PurchaseUpdateAdapter(
    private val callback: (g_2, List<h_2>?) -> Unit
) : k_2 {

    override fun a(billingResult: g_2, purchases: List<h_2>?) {
        callback.invoke(billingResult, purchases)
    }
}
