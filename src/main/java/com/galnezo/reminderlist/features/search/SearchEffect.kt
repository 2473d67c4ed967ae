/*
 * Defines one-time search events; the only one shows a snackbar with a message and an optional
 * UiAction, which may be null.
 */
package com.galnezo.reminderlist.features.search

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class SearchEffect : TransientEvent {
    data class ShowSnackbar(
        val message: SnackbarMessage,
        val undoAction: UiAction?
    ) : SearchEffect()
}
