package com.galnezo.reminderlist.features.checklist

import k.b.a.t

/**
 * Items default to empty, but deleted has no default, so every caller must set it.
 */
data class Checklist constructor(
        val id: String,
        val serverId: Int? = null,
        val title: String,
        val items: List<ChecklistItem> = emptyList(),
        val created: t = t.P(),
        val updated: t = t.P(),
        val syncedAt: Double? = null,
        val deleted: Boolean
)
