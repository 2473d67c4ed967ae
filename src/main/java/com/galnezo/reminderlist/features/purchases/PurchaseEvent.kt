/*
 * User actions fed into purchase handling: load the given add-ons or reload, buy a SKU, process
 * billing results, restore purchases, or open a link.
 */
package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.Purchase
import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class PurchaseEvent : UiAction {
    data class Initialize(val addOns: List<AddOn>?) : PurchaseEvent()
    object Reload : PurchaseEvent()

    data class StartPurchase(val sku: String) : PurchaseEvent()
    data class HandlePurchases(val purchases: List<Purchase>) : PurchaseEvent()
    object Restore : PurchaseEvent()

    data class OpenLink(var url: String? = null) : PurchaseEvent()
}
