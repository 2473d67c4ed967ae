/*
 * Transient events for the notifications settings page; Idle is the only case.
 */
package com.galnezo.reminderlist.features.settings.notifications

import com.galnezo.reminderlist.core.TransientEvents

sealed class NotificationAction : TransientEvents.TransientEvent {
    object Idle : NotificationAction()
}
