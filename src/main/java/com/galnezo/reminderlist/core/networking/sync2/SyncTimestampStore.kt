/*
 * Defines per-key storage of sync timestamps in epoch seconds, plus a default isDue check that the
 * interface method hands to SyncTimestampStoreDefaults.
 */
package com.galnezo.reminderlist.core.networking.sync2

import org.threeten.bp.ZonedDateTime

interface SyncTimestampStore {
    fun getTimestamp(key: String): Double
    fun setTimestamp(key: String, timestamp: Double)
    fun removeTimestamp(key: String)
    fun isDue(key: String, threshold: Int): Boolean = SyncTimestampStoreDefaults.isDue(this, key, threshold)

    object SyncTimestampStoreDefaults {

        fun isDue(store: SyncTimestampStore, key: String, threshold: Int): Boolean {
            val timestamp = store.getTimestamp(key)
            // A stored 0.0 always counts as due; otherwise, e.g. stored 1000.0, now 1100,
            // threshold 60 gives 100 > 60, so due.
            return timestamp == 0.0 || ZonedDateTime.now().toEpochSecond() - timestamp > threshold
        }
    }
}
