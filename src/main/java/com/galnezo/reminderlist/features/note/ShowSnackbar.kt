package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents
import app.theme.SnackbarMessage

/**
 * The message is a SnackbarMessage value, not a plain String.
 */
data class ShowSnackbar(val message: SnackbarMessage) : TransientEvents.TransientEvent
