/*
 * Bundles scroll options: a dispatch flag, a delay defaulting to 30, and smooth scrolling.
 */
package com.galnezo.reminderlist.features.timeline

data class ScrollParams(
    val dispatch: Boolean = true,
    val delay: Int = 30,
    val smoothScroll: Boolean = false,
)
