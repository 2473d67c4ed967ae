/*
 * One-off screen events: a resting Idle, a snackbar with an optional action to dispatch as undo,
 * and Cleared.
 */
package com.galnezo.reminderlist.features.note.unplanned

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class UnplannedEffect : TransientEvent {
    object Idle : UnplannedEffect()
    data class ShowSnackbar(val message: SnackbarMessage, val undoAction: UiAction?) : UnplannedEffect()
    object Cleared : UnplannedEffect()
}
