package com.galnezo.reminderlist.core.networking.model

/**
 * The items that were synced and the ids of the items that were deleted.
 */
data class SyncResult<T>(
    val synced: List<T>,
    val deleted: List<String>
) {
    /**
     * For example, 3 synced and 2 deleted items give a count of 5.
     */
    fun count(): Int = this.synced.size + this.deleted.size
}
