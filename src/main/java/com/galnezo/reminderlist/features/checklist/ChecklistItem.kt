package com.galnezo.reminderlist.features.checklist

import k.b.a.t

/**
 * Nothing here ties completedAt to completed, and nothing keeps order unique within a list.
 */
data class ChecklistItem constructor(
        val id: String,
        val serverId: Int? = null,
        val listId: String,
        val title: String,
        val completed: Boolean,
        val created: t = t.P(),
        val updated: t = t.P(),
        val completedAt: t? = null,
        val syncedAt: Double? = null,
        val order : Int,
        val deleted: Boolean
)
