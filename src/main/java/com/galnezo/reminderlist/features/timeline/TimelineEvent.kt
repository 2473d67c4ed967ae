/*
 * Defines the one-off events the timeline view model sends, which TimelineComponent handles by
 * showing a snackbar or scrolling to a date.
 */
package com.galnezo.reminderlist.features.timeline

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import org.threeten.bp.LocalDate

sealed class TimelineEvent : TransientEvent {
    data class ShowSnackbar(
        val message: SnackbarMessage,
        val undoAction: UiAction?
    ) : TimelineEvent()
    data class ScrollTo(
        val date: LocalDate,
        val smoothScroll: Boolean
    ) : TimelineEvent()
}
