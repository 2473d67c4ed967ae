/*
 * UI snapshot for banners; a null banner renders an empty container.
 */
package com.galnezo.reminderlist.banners

data class BannerState(
    val initialized: Boolean = false,
    val category: BannerCategory? = null,
    val banner: Banner? = null,
    val fullyExpanded: Boolean = true,
)
