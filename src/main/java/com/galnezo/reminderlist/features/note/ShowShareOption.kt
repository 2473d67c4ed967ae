/*
 * Transient event type that pairs a Note with a Checklist2, which may be null.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents
import com.galnezo.reminderlist.features.checklist.Checklist2

data class ShowShareOption(val note: Note, val checklist: Checklist2?) : TransientEvents.TransientEvent
