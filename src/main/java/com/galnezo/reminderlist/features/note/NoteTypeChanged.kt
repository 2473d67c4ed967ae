/*
 * Transient event that pairs a snackbar message with a UI action stored as undoTo.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.UiActions.UiAction
import app.theme.SnackbarMessage

data class NoteTypeChanged(
    val message: SnackbarMessage,
    val undoTo: UiAction,
) : TransientEvent
