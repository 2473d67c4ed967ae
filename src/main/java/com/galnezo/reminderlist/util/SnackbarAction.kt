/*
 * Pairs a snackbar button label with the code to run when the button is tapped.
 */
package com.galnezo.reminderlist.util

import app.theme.SnackbarMessage

data class SnackbarAction(
    val label: SnackbarMessage,
    val onTap: () -> Unit
)
