package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.model.GetResponseMetadata

/**
 * Result of a GET request: item count, synced-at bounds and optional response metadata.
 */
internal data class GetResult(
    val count: Int,
    val maxSyncedAt: Double?,
    private val minSyncedAt: Double?,
    val metadata: GetResponseMetadata?
)
