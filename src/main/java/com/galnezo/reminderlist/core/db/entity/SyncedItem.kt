package com.galnezo.reminderlist.core.db.entity

/**
 * Query projection: the server id and sync time of a stored item.
 */
data class SyncedItem(val serverId: Int, val syncedAt: Double?)
