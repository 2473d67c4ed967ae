package com.galnezo.reminderlist.bookmark.mapping

import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.HasSetTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import org.threeten.bp.ZonedDateTime

/**
 * created and updated default to ZonedDateTime.now(), evaluated once per new instance; copy() keeps the source's
 * values unless they are overridden.
 */
data class Bookmark(
    val id: String,
    val serverId: Int? = null,
    val title: String,
    val description: String,
    val priority: Priority,
    val created: ZonedDateTime = ZonedDateTime.now(),
    val updated: ZonedDateTime = ZonedDateTime.now(),
    val syncedAt: Double? = null,
    override val tags: Set<MiniTag> = emptySet(),
    val checklist: ChecklistMetadata? = null,
    val deleted: Boolean = false,
) : HasSetTag

typealias BookmarkItem = Bookmark
