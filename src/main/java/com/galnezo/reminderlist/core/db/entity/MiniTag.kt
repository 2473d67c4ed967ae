package com.galnezo.reminderlist.core.db.entity

/**
 * The few tag fields that notes, reminders, tasks and bookmarks carry with them.
 */
data class MiniTag(
    val id: String,
    val serverId: Int?,
    val name: String,
    val color: String?
)
