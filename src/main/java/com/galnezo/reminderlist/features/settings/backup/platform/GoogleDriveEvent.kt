/*
 * One-off signals the fragment reacts to: start or cancel background sync, show a completion
 * snackbar, or ask about logout for an email.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class GoogleDriveEvent : TransientEvent {
    object StartSyncEvent : GoogleDriveEvent()
    object StopSyncEvent : GoogleDriveEvent()
    object SyncCompletedEvent : GoogleDriveEvent()
    data class SyncConfirmation(val email: String) : GoogleDriveEvent()
}
