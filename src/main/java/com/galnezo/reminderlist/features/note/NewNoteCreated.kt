/*
 * Transient event type that holds one Note in its old field.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents

data class NewNoteCreated(val old: Note) : TransientEvents.TransientEvent
