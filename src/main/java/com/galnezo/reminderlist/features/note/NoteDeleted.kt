/*
 * Transient event type that holds one Note in its note field.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents

data class NoteDeleted(val note: Note) : TransientEvents.TransientEvent
