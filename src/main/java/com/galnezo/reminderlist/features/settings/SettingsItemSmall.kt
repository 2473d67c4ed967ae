/*
 * Compact settings row where only title is required; icon defaults to 0, highlight is off and
 * click does nothing.
 */
package com.galnezo.reminderlist.features.settings

import android.view.View
import app.theme.SnackbarMessage

data class SettingsItemSmall(
    val icon: Int = 0,
    val title: SnackbarMessage,
    val highlight: Boolean = false,
    val onClick: (View) -> Unit = {}
)
