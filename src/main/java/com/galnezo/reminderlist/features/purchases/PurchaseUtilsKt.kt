/*
 * Small helpers for purchase data: price text formatting, purchase state checks, clearing the
 * state lists, trial eligibility and title cleanup.
 */
package com.galnezo.reminderlist.features.purchases

import android.content.Context
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.galnezo.reminderlist.core.networking.model.orders.AssignedPurchase
import com.galnezo.reminderlist.R

/**
 * For example, 4.0f gives "4.00" and then "4", while 4.5f stays "4.50".
 */
fun Float.formatPrice() = String.format("%.2f", this).replace(".00", "")

/**
 * In Play Billing, state 1 is PURCHASED and state 2 is PENDING.
 */
fun Purchase.isBought() = purchaseState == 1

fun Purchase.isPaymentPending() = purchaseState == 2

/**
 * An order the server assigned counts as bought only when the server reports it as purchased.
 */
fun AssignedPurchase.isBought() = purchaseState == 1

fun SkuDetails.trimPriceSuffix() = price.replace(".00", "")

/**
 * Clears every list, the bundle and the error flag, and keeps all other fields.
 */
fun AppPurchaseState.emptyLists() = copy(
    items = emptyList(),
    bundle = null,
    subs = emptyList(),
    subsPremiumItems = emptyList(),
    error = false,
    banners = emptyList()
)

/**
 * For example, 7 trial days with no pending payment makes the item eligible.
 */
val SubscriptionItem.isFreeTrialEligible get() = !paymentPending && freeTrialDays > 0

/**
 * Returns price of subscription label.
 */
fun SubscriptionItem.subPrice(context: Context) = when {
    // Checked first, so a one-time item shows "pay once" even if it has a monthly price.
    isOneTime -> context.getString(R.string.pay_once)
    priceMonth == null -> ""
    else -> "$currency ${priceMonth.formatPrice()}/${context.getString(R.string.reminder_mode_month)}"
}

/**
 * The regex matches from the first "(" to the last ")". For example, "Pro (Reminders)" becomes
 * "Pro " with the trailing space kept.
 */
fun SkuDetails.stripTitleSuffix() =
    title.replace(Regex("\\(.+\\)"), "")
