package com.galnezo.reminderlist.features.appwidgets

import app.theme.SnackbarMessage

/**
 * Receiver form of [app.theme.fromResource]: `R.string.x.fromResource()`.
 */
fun Int.fromResource(): SnackbarMessage = app.theme.fromResource(this)
