package com.galnezo.reminderlist.features.reminders

import k.b.a.t

/**
 * time is read only for ONCE reminders and secondsOfDay only for repeating ones; a null
 * endTimestamp means no end.
 */
data class RepeatingReminder(
    override val broadcastId: Int,
    val reminderId: String,
    val reminderKey: String,
    val secondsOfDay: Int,
    val time: t,
    val interval: RepeatInterval,
    val isSnooze: Boolean,
    val endTimestamp: t?
) : Sized
