/*
 * Optional extras for the details screen: a title and a backToList flag.
 */
package com.galnezo.reminderlist.features.reminders.details

data class ReminderExtras(val title: String? = null, val backToList: Boolean = false)
