/*
 * Pairs a notification channel id with that channel's importance level.
 */
package com.galnezo.reminderlist.notifications

data class ChannelStatus(
    val id: String,
    val importance: Int
)
