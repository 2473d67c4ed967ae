/*
 * Posts the synced repeating task count to the default result bus, but only when the count is
 * above zero.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.ResultBus

internal fun trackSyncedCount(count: Int) {
    if (count > 0) {
        ResultBus.defaultBus().postResult("repeating_tasks_synced", count.wrap())
    }
}
