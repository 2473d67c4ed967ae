/*
 * Transient event type that holds a full NoteState value.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents

data class ShowNoteBottomSheet(val state: NoteState) : TransientEvents.TransientEvent
