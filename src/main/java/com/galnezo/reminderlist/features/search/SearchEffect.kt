package com.galnezo.reminderlist.features.search

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.action.UiAction
import com.galnezo.reminderlist.core.events.TransientEvent

sealed class SearchEffect : TransientEvent {
    /**
     * undoAction is null when the snackbar offers no action to dispatch back.
     */
    data class ShowSnackbar(
        val message: SnackbarMessage,
        val undoAction: UiAction?
    ) : SearchEffect()
}
