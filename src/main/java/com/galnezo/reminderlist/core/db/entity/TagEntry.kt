package com.galnezo.reminderlist.core.db.entity

/**
 * Query projection: one tag of one item (note, reminder, task or bookmark).
 */
data class TagEntry(
    val itemId: String,
    val tagId: String,
    val serverId: Int?,
    val title: String,
    val color: String?
)
