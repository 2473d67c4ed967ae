/*
 * Holds a notification's numeric id together with an optional tag and item id.
 */
package com.galnezo.reminderlist.notifications

data class CancelNotificationItem(val id: Int, val tag: String?, val itemId: String?)
