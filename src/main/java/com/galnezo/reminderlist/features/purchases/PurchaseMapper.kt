/*
 * Turns billing-library product details and purchases, plus the server's assigned-order response,
 * into PremiumItem and SubscriptionItem models. buildSummaries joins the three sources by product
 * id to list the products the user owns. inAppItems filters the details and works out a per-month
 * price and trial days for each one.
 */
package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.Purchase as h_2
import com.android.billingclient.api.SkuDetails as l
import com.galnezo.reminderlist.core.networking.model.orders.AssignedOrderResponse
import app.theme.fromCharSequence
import org.threeten.bp.Period

object PurchaseMapper {

    fun buildSummaries(
        details: List<l>,
        purchases: List<h_2>,
        response: AssignedOrderResponse?
    ): List<PremiumItem> {
        val bought = response?.purchases.orEmpty()
        val premium = response?.subscriptions.orEmpty()
        // Only the paid subscription ids and the lifetime product are considered, so any other
        // local purchase is filtered out below.
        val productIds = SubscriptionIds.instance.getPaidSubscriptionIds().toSet() + "sub_lifetime"
        val detailsById = details.associateBy { it.g() }
        val purchasesById = purchases
            .filter { productIds.contains(it.f()) }
            .associateBy { it.f() }
        // Later entries override earlier ones for the same product id
        val premiumById = (bought + premium)
            .associate { it.productId to it.purchaseState }

        // Iteration runs over local purchase keys, so a product known only from the server
        // response is never listed; a product is kept if its local purchase reports bought or its
        // server state equals 1.
        return purchasesById.keys.mapNotNull { productId ->
            val purchase = purchasesById[productId]
            val assigned = premiumById[productId]
            val productDetails = detailsById[productId]
            val pro = productDetails != null &&
                productDetails.j() == "subs"
            val length = if (pro && productDetails != null) {
                productDetails.trimPriceSuffix()
            } else {
                null
            }.orEmpty()

            if ((purchase != null && purchase.isBought()) || assigned == 1) {
                PremiumItem(
                    fromCharSequence(productDetails?.stripTitleSuffix().orEmpty()),
                    fromCharSequence(length)
                )
            } else {
                null
            }
        }
    }

    /**
     * Keeps every entry whose j() is "subs", plus the lifetime product whatever its j() reports.
     */
    fun inAppItems(details: List<l>): List<SubscriptionItem> = details
        .filter { it.j() == "subs" || it.g() == "sub_lifetime" }
        .toPurchaseItems()

    private fun List<l>.toPurchaseItems(): List<SubscriptionItem> = map { it.toPurchaseItem() }

    private fun l.toPurchaseItem(): SubscriptionItem {
        val period = h()
        // Price per month in currency units, derived from the billing period
        val monthlyPrice = if (period.isNotBlank()) {
            val duration = Period.parse(period)
            // Each year counts as 12 months, so P1Y gives 12.
            val months = duration.months + duration.years * 12
            // Integer division on micros: 11,990,000 over P1Y (12 months) gives 999,166, which
            // becomes 0.999166 after dividing by 1,000,000. A period of only weeks or days has 0
            // months and yields null.
            if (months != 0) e() / months else null
        } else {
            null
        }?.toFloat()?.div(1_000_000f)
        val trialDays = if (b().isNotBlank()) {
            // Only the days part is read; Period.parse folds weeks into days, so P1W gives 7. A
            // blank value gives 0, and malformed text throws.
            Period.parse(b()).days
        } else {
            0
        }
        return SubscriptionItem(
            id = g(),
            title = fromCharSequence(stripTitleSuffix()),
            description = fromCharSequence(a()),
            isOneTime = j() == "inapp",
            price = trimPriceSuffix(),
            currency = f(),
            priceMicros = e(),
            priceMonth = monthlyPrice,
            freeTrialDays = trialDays,
            subscriptionPeriod = fromCharSequence(h())
        )
    }
}
