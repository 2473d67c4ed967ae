package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.features.checklist.ChecklistItem2
import com.galnezo.reminderlist.features.checklist.updateItem

/**
 * Checklists without items get no entry. Each entry's items are sorted by order.
 */
internal fun List<ChecklistItem2>.toEntryMap(): Map<String, ChecklistEntry> =
    groupByTo(HashMap()) { it.listId }
        .mapValuesTo(HashMap()) { (id, items) ->
            ChecklistEntry(id, items.sortedBy { it.order })
        }

/**
 * Entries for other checklists come back unchanged, so this can be mapped over every entry.
 */
internal fun ChecklistEntry.updateItem(newItem: ChecklistItem2): ChecklistEntry =
    if (id != newItem.listId) {
        this
    } else {
        copy(items = items.updateItem(newItem))
    }

internal fun ChecklistEntry.deleteItem(item: ChecklistItem2): ChecklistEntry =
    if (id != item.listId) {
        this
    } else {
        // An id that matches no item leaves the list contents as they were.
        copy(items = items.filter { it.id != item.id })
    }
