/*
 * Declares the one-off effects of the note screen; currently only a time suggestion, which may be
 * null.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents
import org.threeten.bp.LocalTime

sealed class NoteEffect : TransientEvents.TransientEvent {

    data class ShowTimeSuggestion(val time: LocalTime?) : NoteEffect()

}
