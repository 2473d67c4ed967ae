/*
 * Wraps the network error's user message in a SnackbarMessage, and returns the given fallback when
 * getUserErrorMessage or emptyAsNull yields null.
 */
package com.galnezo.reminderlist.util

import app.theme.SnackbarMessage
import app.theme.emptyAsNull
import app.theme.fromCharSequence
import com.galnezo.reminderlist.core.networking.NetworkError
import com.galnezo.reminderlist.core.networking.getUserErrorMessage

fun NetworkError.getErrorMessage(fallback: SnackbarMessage) =
    getUserErrorMessage()?.emptyAsNull()?.let { fromCharSequence(it) } ?: fallback
