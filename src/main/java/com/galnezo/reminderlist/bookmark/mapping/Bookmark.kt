package com.galnezo.reminderlist.bookmark.mapping

import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.HasSetTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import k.b.a.t

/**
 * created and updated default to t.P(), evaluated once per new instance; copy() keeps the source's
 * values unless they are overridden.
 */
data class Bookmark(
    val id: String,
    val serverId: Int? = null,
    val title: String,
    val description: String,
    val priority: Priority,
    val created: t = t.P(),
    val updated: t = t.P(),
    val syncedAt: Double? = null,
    override val tags: Set<MiniTag> = emptySet(),
    val checklist: ChecklistMetadata? = null,
    val deleted: Boolean = false,
) : HasSetTag
