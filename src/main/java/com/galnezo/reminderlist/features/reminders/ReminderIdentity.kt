package com.galnezo.reminderlist.features.reminders

/**
 * Holds only the broadcastId that cancelAlarm uses as the PendingIntent request code.
 */
class ReminderIdentity(override val broadcastId: Int, reminderId: String) : Sized
