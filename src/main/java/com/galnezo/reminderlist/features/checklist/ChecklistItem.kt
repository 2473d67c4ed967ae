/*
 * Immutable checklist entry tied to its list by listId. It carries an order position, a completion
 * flag and time, sync stamps and a deleted flag. DiffUtil compares whole instances of it.
 */
package com.galnezo.reminderlist.features.checklist

import org.threeten.bp.ZonedDateTime

data class ChecklistItem constructor(
        val id: String,
        val serverId: Int? = null,
        val listId: String,
        val title: String,
        val completed: Boolean,
        val created: ZonedDateTime = ZonedDateTime.now(),
        val updated: ZonedDateTime = ZonedDateTime.now(),
        val completedAt: ZonedDateTime? = null,
        val syncedAt: Double? = null,
        val order : Int,
        val deleted: Boolean
)

typealias ChecklistItem2 = ChecklistItem
