/*
 * Holds one purchasable item as shown to the user: its texts, formatted and micro-unit prices,
 * trial length, and flags for pending payment and visibility.
 */
package com.galnezo.reminderlist.features.purchases

import app.theme.SnackbarMessage

data class SubscriptionItem(
    val id: String,
    val title: SnackbarMessage,
    val description: SnackbarMessage,
    val isOneTime: Boolean,
    val price: String,
    val currency: String,
    val priceMicros: Long,
    val priceMonth: Float?,
    val freeTrialDays: Int,
    val subscriptionPeriod: SnackbarMessage,
    val paymentPending: Boolean = false,
    val show: Boolean = true
)
