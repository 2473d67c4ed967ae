/*
 * Holds the initialized flag, the permission state and an optional account list, all defaulting to
 * empty values.
 */
package com.galnezo.reminderlist.features.calendar.sync

data class CalendarSyncState(
    val initialized: Boolean = false,
    val permission: SyncState = SyncState.NONE,
    val accounts: List<CalendarAccount>? = null
)
