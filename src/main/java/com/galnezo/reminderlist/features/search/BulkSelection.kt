package com.galnezo.reminderlist.features.search

/**
 * Receives the row selection of the search's task and note pages, so the search can act on the
 * selected items in bulk.
 */
interface BulkSelection {
    /**
     * [isActive] is true while the page is in selection mode; [ids] are the selected note ids.
     */
    fun onSelectionChanged(holder: SearchBulkSelectionHolder, isActive: Boolean, ids: List<String>)
}
