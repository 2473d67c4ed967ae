package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import k.b.a.h_2

/**
 * Sent as a transient event. The time may be null.
 */
data class ShowTimePicker(val time: h_2?) : TransientEvent
