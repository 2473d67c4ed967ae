/*
 * One-off outcomes from purchase handling: close the screen, or start billing for the given
 * SkuDetails.
 */
package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.SkuDetails
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class PurchaseAction : TransientEvent {
    object Dismiss : PurchaseAction()
    data class StartPurchaseFlow(val skuDetails: SkuDetails) : PurchaseAction()
}
