/*
 * Closed set of UiAction values for a checklist: load by nullable id plus a source string,
 * refresh, add an item by title, update an item with a change string, delete, reorder, discard.
 */
package com.galnezo.reminderlist.features.checklist

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class ChecklistEvent : UiAction {
    data class LoadChecklist(val id: String?, val source: String) : ChecklistEvent()
    object Refresh : ChecklistEvent()
    data class AddItem(val title: String) : ChecklistEvent()
    data class UpdateItem(val item: ChecklistItem, val change: String) : ChecklistEvent()
    data class DeleteItem(val item: ChecklistItem) : ChecklistEvent()
    data class UpdateItemsOrder(val items: List<ChecklistItem>) : ChecklistEvent()
    object Discard : ChecklistEvent()
}
