package com.galnezo.reminderlist.core.db.entity

/**
 * Query projection: how many live items a checklist has and how many of them are done.
 */
data class ChecklistMetadata(
    val id: String,
    val total: Int,
    val completed: Int
)
