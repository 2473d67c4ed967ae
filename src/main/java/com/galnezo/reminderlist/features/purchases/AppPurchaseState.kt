/*
 * Holds an immutable snapshot of the purchase screen's state, covering billing status, product
 * mode, add-ons, subscriptions and banners, and reports whether the list for the current mode is
 * empty.
 */
package com.galnezo.reminderlist.features.purchases

data class AppPurchaseState(
    val initialized: Boolean = false,
    val mode: ProductType = ProductType.INAPP,
    val addOns: Set<AddOn> = setOf(),
    val clientState: BillingState = BillingState.PREPARING,
    val items: List<AddOnItem> = emptyList(),
    val bundle: AddOnItem? = null,
    val subs: List<SubscriptionItem> = emptyList(),
    val subsPremiumItems: List<PremiumItem> = emptyList(),
    val error: Boolean = false,
    val showAddonsAtTop: Boolean = false,
    val assignedOrdersDiff: Int? = null,
    val banners: List<AddOnBanner> = emptyList(),
) {
    /**
     * Only the list matching mode is checked: INAPP reads items and SUBS reads subs, so bundle and
     * banners never count toward emptiness.
     */
    fun isCurrentListEmpty(): Boolean =
        when (mode) {
            ProductType.INAPP -> items.isEmpty()
            ProductType.SUBS -> subs.isEmpty()
        }
}
