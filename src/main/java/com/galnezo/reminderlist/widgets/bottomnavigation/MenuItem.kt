/*
 * Immutable tab description: a lookup key plus icon and title resource ids.
 */
package com.galnezo.reminderlist.widgets.bottomnavigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MenuItem(
    val key: String,
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int
)
