/*
 * Pairs an item's id with its key.
 */
package com.galnezo.reminderlist.notifications

data class NotificationDoneAction(
    val itemId: String,
    val itemKey: String
)
