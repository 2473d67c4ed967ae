/*
 * Minimal Sized whose count is broadcastId, letting cancelById reach cancelAlarm.
 */
package com.galnezo.reminderlist.features.reminders

class ReminderIdentity(val broadcastId: Int, reminderId: String) : Sized {
    override fun count() = broadcastId
}
