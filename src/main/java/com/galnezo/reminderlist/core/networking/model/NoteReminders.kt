package com.galnezo.reminderlist.core.networking.model

/**
 * Something that carries a note's reminders, read by [com.galnezo.reminderlist.core.networking.sync2.reminder].
 */
interface NoteReminders {
    val reminders: List<ReminderToPush>?
}
