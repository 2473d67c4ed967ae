/*
 * Defines the one-off board events: the screen opening or closing, a draft moving to a list (or to
 * no list), a list being created, updated or deleted, and a snackbar with an optional undo action.
 */
package com.galnezo.reminderlist.features.board

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class BoardEvent : TransientEvent {

    object Opened : BoardEvent()

    object Closed : BoardEvent()

    data class DraftMoved(val list: BoardList?) : BoardEvent()

    data class ListCreated(val list: BoardList) : BoardEvent()

    data class ListUpdated(val list: BoardList) : BoardEvent()

    data class ListDeleted(val list: BoardList) : BoardEvent()

    data class ShowSnackbar(val message: SnackbarMessage, val undo: UiAction?) : BoardEvent()
}
