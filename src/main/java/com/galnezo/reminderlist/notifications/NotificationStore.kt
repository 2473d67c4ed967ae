package com.galnezo.reminderlist.notifications

import android.content.Context
import androidx.core.content.edit
import com.galnezo.reminderlist.ReflogApp

/**
 * Records of the pinned notifications that are showing, per notification tag: a pinned one stays
 * until its Dismiss action or a cancel removes it.
 */
class NotificationStore private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("notification_store", Context.MODE_PRIVATE)

    fun recordPinned(tag: String, itemId: String) {
        prefs.edit { putStringSet(tag, pinnedItems(tag) + itemId) }
    }

    fun removeNotification(tag: String, itemId: String) {
        prefs.edit { putStringSet(tag, pinnedItems(tag) - itemId) }
    }

    fun clearChannel(tag: String) {
        prefs.edit { remove(tag) }
    }

    private fun pinnedItems(tag: String): Set<String> = prefs.getStringSet(tag, null).orEmpty()

    companion object {
        private val instance by lazy { NotificationStore(ReflogApp.requireInstance()) }

        fun get(): NotificationStore = instance
    }
}
