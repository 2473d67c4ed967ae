/*
 * Holds the title and subtitle messages that describe one premium item.
 */
package com.galnezo.reminderlist.features.purchases

import app.theme.SnackbarMessage

data class PremiumItem(val title: SnackbarMessage, val subTitle: SnackbarMessage)
