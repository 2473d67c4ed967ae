/*
 * Wraps a single SnackbarMessage used as a section's title.
 */
package com.galnezo.reminderlist.features.purchases

import app.theme.SnackbarMessage

data class SectionHeader(
    val title: SnackbarMessage
)
