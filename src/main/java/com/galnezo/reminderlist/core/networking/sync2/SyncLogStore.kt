/*
 * Keeps sync timestamps in a private SharedPreferences file as epoch milliseconds, while the
 * SyncTimestampStore methods read and write them as seconds.
 */
package com.galnezo.reminderlist.core.networking.sync2

import android.content.Context
import android.content.SharedPreferences
import com.galnezo.reminderlist.ReflogApp

class SyncLogStore(context: Context) : SyncTimestampStore {
    companion object {
        /**
         * Built on first access from the app instance, so the app must exist by then.
         */
        val instance: SyncLogStore by lazy { SyncLogStore(ReflogApp.requireInstance()) }
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("sync_logs", Context.MODE_PRIVATE)

    // SyncTimestampStore
    override fun getTimestamp(key: String): Double {
        // A missing key reads as 0 seconds; a stored 1500 ms reads as 1.5.
        return prefs.getLong(key, 0L).toDouble() / 1000.0
    }

    override fun setTimestamp(key: String, time: Double) {
        // Fractional milliseconds are truncated, so 1.2345 seconds is stored as 1234.
        val ms = (time * 1000.0).toLong()
        putTime(key, ms)
    }

    override fun removeTimestamp(key: String) {
        // Stores the current time instead of removing the entry
        putTime(key, org.threeten.bp.ZonedDateTime.now().toInstant().toEpochMilli())
    }

    // Additional
    fun clear() {
        prefs.edit().clear().apply()
    }

    override fun isDue(key: String, intervalMs: Int): Boolean {
        // The stored times are read in seconds.
        return super.isDue(key, intervalMs / 1000)
    }

    // Internal
    fun putTime(key: String, value: Long) {
        // apply writes to disk in the background, but later reads through prefs see the value at
        // once.
        prefs.edit().putLong(key, value).apply()
    }
}
