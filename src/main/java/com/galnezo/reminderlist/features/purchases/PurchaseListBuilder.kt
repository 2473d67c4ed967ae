/*
 * Turns store listings, store purchases and server-assigned purchases into the add-on rows offered
 * for sale. buildItems indexes the three inputs by product id and calls buildItem once per
 * declared AddOn entry, dropping entries with no listing. buildAllAddOn then offers the bundle
 * and, through calculateDiscount, labels it with its saving against the rows buildItems produced.
 * Nothing is stored between calls, so buildAllAddOn relies on being handed that result.
 */
package com.galnezo.reminderlist.features.purchases

import app.theme.SnackbarMessage
import app.theme.fromCharSequence
import app.theme.fromResource
import com.android.billingclient.api.Purchase as h_2
import com.android.billingclient.api.SkuDetails as l
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.networking.model.orders.AssignedPurchase
import com.galnezo.reminderlist.util.logDebug

internal object PurchaseListBuilder {
    /**
     * Labels the bundle only when it saves at least 10% over buying every still-unbought add-on
     * separately. Example: unbought add-ons summing 10,000,000 micros and a bundle of 7,000,000
     * give 3,000,000 / 10,000,000 × 100 = 30, shown as "30%". A bundle dearer than the sum gives a
     * negative percentage and no label.
     */
    private fun calculateDiscount(
        item: AddOnItem,
        allAddOns: List<AddOnItem>
    ): SnackbarMessage? {
        if (item.bought) return null
        val price = allAddOns.sumOf {
            if (it.bought) 0.toLong()
            else it.priceMicros
        }
        // When every add-on is bought or the list is empty, there is nothing to compare against,
        // so no label is shown.
        if (price == 0L) return null
        val percentage =
            ((price - item.priceMicros).toDouble() / price * 100).toInt()

        if (percentage < 10) return null

        return ReflogApp.requireInstance().getString(
            R.string.purchase_discount_value,
            "$percentage%"
        ).fromCharSequence()
    }

    /**
     * Returns null when none of the add-on's pack ids has a listing, so an unlisted add-on is
     * hidden even if owned. It counts as bought if any pack id has a bought store purchase or a
     * bought server-assigned purchase.
     */
    private fun buildItem(
        addOn: AddOn, skuDetails: Map<String, l>,
        productDetails: Map<String, h_2>,
        purchases: Map<String, AssignedPurchase>,
        show: Boolean
    ): AddOnItem? {
        // Ascending by the value later stored as priceMicros, so details[0] is the cheapest listed
        // pack.
        val details = addOn.packIds.mapNotNull { skuDetails[it] }
            .sortedBy { it.e() }
        val allDetails = addOn.packIds.mapNotNull { productDetails[it] }
        val purchaseDetails = addOn.packIds.mapNotNull { purchases[it] }
        val bought =
            allDetails.any {
                it.isBought()
            } || purchaseDetails.any { it.isBought() }
        logDebug { "related items: $details" }
        if (details.isEmpty()) return null
        // A bought row gets an empty id and price, so it cannot start a purchase. Its title comes
        // from the add-on's resource, not the listing.
        if (bought) {
            val detail = details[0]
            return AddOnItem(
                id = "",
                title = addOn.titleRes.fromResource(),
                description = detail.a().fromCharSequence(),
                price = "",
                priceMicros = detail.e(),
                bought = true,
                features = addOn.features,
                show = show
            )
        }
        val detail = details[0]
        val packId = detail.g()

        return AddOnItem(
            id = packId,
            title = detail.stripTitleSuffix().fromCharSequence(),
            description = detail.a().fromCharSequence(),
            price = detail.trimPriceSuffix(),
            priceMicros = detail.e(),
            bought = false,
            paymentPending = allDetails.any { it.f() == packId && it.isPaymentPending() },
            features = addOn.features,
            show = show
        )

    }

    /**
     * Rows follow AddOn.entries order; addOns only sets each row's show flag. associateBy keeps
     * the last element for a repeated id.
     */
    fun buildItems(
        addOns: Set<AddOn>,
        details: List<l>,
        purchases: List<h_2>,
        assignedPurchases: List<AssignedPurchase>
    ): List<AddOnItem> {
        val detailsBySku = details.associateBy { it.g() }
        val purchasesBySku = purchases.associateBy { it.f() }
        val assignedPurchaseMap = assignedPurchases.associateBy { it.productId }
        val items = mutableListOf<AddOnItem>()
        for (addOn in AddOn.entries) {
            val item = buildItem(addOn, detailsBySku, purchasesBySku, assignedPurchaseMap, addOns.contains(addOn))
            if (item != null) items.add(item)
        }
        return items
    }

    /**
     * Returns null when the pack is unlisted or already bought. Unlike buildItem, it checks only
     * store purchases, not server-assigned ones.
     */
    fun buildAllAddOn(
        skuDetails: List<l>,
        purchases: List<h_2>,
        items: List<AddOnItem>
    ): AddOnItem? {
        val packDetails = skuDetails.find { it.g() == "addon_pack_all" }
        val bought = purchases.any { it.f() == "addon_pack_all" && it.isBought() }
        // The bundle is only offered while at most one add-on has been bought
        val alreadyHaveEnoughPurchases = purchases.count { it.isBought() } > 1
        if (packDetails == null || bought || alreadyHaveEnoughPurchases) return null
        return packDetails.let { detail ->
            AddOnItem(
                id = detail.g(),
                title = detail.stripTitleSuffix().fromCharSequence(),
                description = detail.a().fromCharSequence(),
                price = detail.trimPriceSuffix(),
                priceMicros = detail.e(),
                bought = false,
                paymentPending = purchases.any { it.f() == "addon_pack_all" && it.isPaymentPending() },
                star = true,
                features = AddOnFeatures.getFeatureList()
            ).let { item ->
                item.copy(highlightLabel = calculateDiscount(item, items))
            }
        }
    }

    /**
     * Lets CharSequence values call the imported fromCharSequence as an extension.
     */
    private fun CharSequence.fromCharSequence() = fromCharSequence(this)
}
