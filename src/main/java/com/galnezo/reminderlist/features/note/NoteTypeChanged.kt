package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.events.TransientEvent
import com.galnezo.reminderlist.core.ui.UiAction
import app.theme.k_2

/**
 * Transient event pairing a message with the UiAction held in undoTo.
 */
data class NoteTypeChanged(
    val message: k_2,
    val undoTo: UiAction,
) : TransientEvent
