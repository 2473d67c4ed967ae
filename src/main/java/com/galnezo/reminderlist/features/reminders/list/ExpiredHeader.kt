package com.galnezo.reminderlist.features.reminders.list

/**
 * The row that heads the ended items of a list.
 */
object ExpiredHeader
