/*
 * Holds one settings row's icon, title, subtitle, dot flag and click callback for binding.
 */
package com.galnezo.reminderlist.features.settings

import android.view.View
import app.theme.SnackbarMessage

data class SettingsItem(
    val icon: Int,
    val title: SnackbarMessage,
    val subtitle: SnackbarMessage,
    val showDot: Boolean,
    val onClick: (View) -> Unit
)
