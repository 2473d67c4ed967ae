/*
 * Finds which polled ids must be pulled. It asks the synced-item DAO which of the polled ids exist
 * locally for a table, then compareIdsToBePulled compares the two.
 */
package com.galnezo.reminderlist.core.networking.sync

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.networking.model.PolledId
import com.galnezo.reminderlist.core.networking.model.compareIdsToBePulled
import com.galnezo.reminderlist.core.networking.model.ids

class PolledIdFilter() {
  private val db = ReflogApp.getAppDatabase().syncedItemDao()
  fun findMissingIds(table: String, polledIds: List<PolledId>): List<Int> {
    val localIds = db.findLocalIds(table, polledIds.ids())
    return polledIds.compareIdsToBePulled(localIds)
  }
}
