package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.db.DatabaseProvider

/**
 * Removes the checklist items that a checklist update response points out as deleted on the
 * server.
 */
internal object ChecklistFactory {

    fun deleteItems(ids: List<String>) {
        DatabaseProvider.getDatabase().checklistDao().deleteItemsByIds(ids)
    }
}
