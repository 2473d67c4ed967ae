package com.galnezo.reminderlist.features.reminders.list

import com.galnezo.reminderlist.features.reminders.ReminderModel

/**
 * Returns a new list; the receiver is not changed. A matching id keeps its position, otherwise the
 * reminder goes last.
 */
fun List<ReminderModel>.addOrUpdateReminder(reminder: ReminderModel): List<ReminderModel> {
    val index = indexOfFirst { it.id == reminder.id }
    return if (index == -1) {
        this + reminder
    } else {
        toMutableList().apply {
            this[index] = reminder
        }
    }
}

fun List<ReminderModel>.removeReminder(id: String): List<ReminderModel> {
    return this.filter { it.id != id }
}

/**
 * Puts [reminder] in place of the entry with its id; a list without that id is returned unchanged.
 */
fun List<ReminderModel>.updateReminderInList(reminder: ReminderModel): List<ReminderModel> =
    map { if (it.id == reminder.id) reminder else it }
