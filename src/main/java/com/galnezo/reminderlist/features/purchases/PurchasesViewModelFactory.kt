/*
 * Builds a PurchaseViewModel from the given BillingManager, the EntitlementStore singleton and the
 * app's dependencies, ignoring the requested class and casting the result to T.
 */
package com.galnezo.reminderlist.features.purchases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.data.billing.EntitlementStore

class PurchasesViewModelFactory(private val billingClient: BillingManager) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PurchaseViewModel(
            billingClient,
            EntitlementStore.getInstance(),
            ReflogApp.requireInstance().dependencies,
        ) as T
    }
}
