/*
 * Identifiers handed to SnoozeActivity.createIntent for a notification's snooze action.
 */
package com.galnezo.reminderlist.notifications

data class NotificationSnoozeAction(
    val itemId: String,
    val itemKey: String,
    val entityType: String,
    val entityId: String,
)
