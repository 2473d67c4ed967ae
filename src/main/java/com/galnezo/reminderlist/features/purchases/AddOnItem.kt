/*
 * Holds one add-on's display texts, its formatted price with the micros amount, and flags for
 * bought, pending payment, star and visibility.
 */
package com.galnezo.reminderlist.features.purchases

import app.theme.SnackbarMessage

data class AddOnItem(
    val id: String,
    val title: SnackbarMessage,
    val description: SnackbarMessage,
    val price: String,
    val priceMicros: Long,
    val bought: Boolean = false,
    val paymentPending: Boolean = false,
    val star: Boolean = false,
    val features: List<SnackbarMessage>,
    val show: Boolean = true,
    val highlightLabel: SnackbarMessage? = null
)
