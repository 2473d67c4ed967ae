package com.galnezo.reminderlist.features.calendar.sync

/**
 * Calendar account with its system and app visibility.
 */
data class CalendarAccount(
    val id: Long,
    val name: String,
    val displayName: String,
    val owner: String,
    val color: String?,
    val systemVisible: Boolean,
    val appVisible: Boolean) {
}

typealias CalendarAccountInfo = CalendarAccount
