/*
 * Transient event asking for a time picker, optionally preset to the given time.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import org.threeten.bp.LocalTime

data class ShowTimePicker(val time: LocalTime?) : TransientEvent
