/*
 * Holds the inputs for one scheduled alarm; count() returns broadcastId, which cancelAlarm uses as
 * the request code.
 */
package com.galnezo.reminderlist.features.reminders

import org.threeten.bp.ZonedDateTime

data class RepeatingReminder(
    val broadcastId: Int,
    val reminderId: String,
    val reminderKey: String,
    val secondsOfDay: Int,
    val time: ZonedDateTime,
    val interval: RepeatInterval,
    val isSnooze: Boolean,
    val endTimestamp: ZonedDateTime?
) : Sized {
    override fun count() = broadcastId
}
