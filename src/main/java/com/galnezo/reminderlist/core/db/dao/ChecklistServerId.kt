package com.galnezo.reminderlist.core.db.dao

/**
 * A note's or bookmark's checklist as the sync reads it: the owner's id ([entityId]) and the
 * checklist's server id, null while the checklist is not on the server yet.
 */
data class ChecklistServerId(
    val entityId: String,
    val serverId: Int?
)
