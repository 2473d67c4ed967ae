/*
 * Transient event type that holds a LocalDate, which may be null.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents
import org.threeten.bp.LocalDate

data class ShowDatePicker(val date: LocalDate?) : TransientEvents.TransientEvent
