package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents
import k.b.a.f_2

/**
 * date is nullable, so handlers must accept a missing date.
 */
data class ShowDatePicker(val date: f_2?) : TransientEvents.TransientEvent
