package com.galnezo.reminderlist.core.networking.sync2

/**
 * Starts a tag sync that runs on its own.
 */
interface SyncJob {
    fun syncTags()
}
