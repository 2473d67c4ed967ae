/*
 * Immutable checklist value: its items, an optional server id and sync stamp, a deleted flag, and
 * created and updated times that default to construction time.
 */
package com.galnezo.reminderlist.features.checklist

import org.threeten.bp.ZonedDateTime

data class Checklist constructor(
        val id: String,
        val serverId: Int? = null,
        val title: String,
        val items: List<ChecklistItem> = emptyList(),
        val created: ZonedDateTime = ZonedDateTime.now(),
        val updated: ZonedDateTime = ZonedDateTime.now(),
        val syncedAt: Double? = null,
        val deleted: Boolean
)

typealias Checklist2 = Checklist
