/*
 * Converts checklist models to and from database entities, edits item lists without mutating them,
 * creates or duplicates items and checklists, and formats completion counts. Entities store
 * timestamps as epoch seconds and flags as 1 or 0 ints. Entity-to-model conversion of a checklist
 * yields an empty item list, so its items have to be attached separately.
 */
package com.galnezo.reminderlist.features.checklist

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.replaceOrInsert
import com.galnezo.reminderlist.util.toDateTime

/**
 * Returns the checklist unchanged when the item belongs to another list or has an empty id, as
 * items from createItem do; those must go through addItem instead.
 */
fun Checklist.updateItem(item: ChecklistItem): Checklist {
    return when {
        item.listId != id -> this
        item.id.isNotEmpty() -> copy(items = items.updateItem(item))
        else -> this
    }
}

/**
 * Appends without checking ids, so adding an item that is already present leaves two entries.
 */
fun Checklist.addItem(item: ChecklistItem): Checklist {
    return when (item.listId) {
        id -> copy(items = items + item)
        else -> this
    }
}

/**
 * Matches on id alone and ignores listId, so removing an item with an empty id drops every
 * empty-id item.
 */
fun Checklist.removeItem(item: ChecklistItem): Checklist {
    return copy(items = items.filter { it.id != item.id })
}

/**
 * Insert or replace an item based on [item]'s id
 */
fun List<ChecklistItem>.updateItem(item: ChecklistItem): List<ChecklistItem> {
    return replaceOrInsert(item) { it.id == item.id }
}

fun Checklist.metadata(): ChecklistMetadata {
    // For example, five items with two completed give ChecklistMetadata(id, 5, 2).
    val completed = items.count { it.completed }
    return ChecklistMetadata(id, items.size, completed)
}

fun Checklist.toEntity(): com.galnezo.reminderlist.core.db.entity.Checklist {
    // Dates become epoch seconds and the deleted flag becomes 1 or 0.
    return com.galnezo.reminderlist.core.db.entity.Checklist(
        id,
        serverId,
        title,
        created.toEpochSecond(),
        updated.toEpochSecond(),
        syncedAt,
        if (deleted) 1 else 0
    )
}

fun ChecklistItem.toEntity(): com.galnezo.reminderlist.core.db.entity.ChecklistItem {
    return com.galnezo.reminderlist.core.db.entity.ChecklistItem(
        id,
        serverId,
        listId,
        title,
        if (completed) 1 else 0,
        created.toEpochSecond(),
        updated.toEpochSecond(),
        // A completed item without a completion time falls back to its update time
        (if (completed) completedAt ?: updated else null)?.toEpochSecond(),
        order,
        if (deleted) 1 else 0,
        syncedAt
    )
}

/**
 * Items start empty, and only a stored value of exactly 1 marks the checklist as deleted.
 */
fun com.galnezo.reminderlist.core.db.entity.Checklist.toModel(): Checklist {
    return Checklist(
        id,
        serverId,
        title,
        emptyList(),
        createdAt.toDateTime(),
        updatedAt.toDateTime(),
        syncedAt,
        deleted == 1
    )
}

fun ChecklistItem.toShare(): String {
    // For example, a completed item titled Milk becomes "- [x] Milk".
    return "- [${if (completed) "x" else " "}] $title"
}

/**
 * The id is left empty, so updateItem ignores this item until it is given an id.
 */
fun createItem(title: String, listId: String, order: Int): ChecklistItem {
    return ChecklistItem(
        id = "",
        listId = listId,
        title = title,
        completed = false,
        order = order,
        deleted = false
    )
}

/**
 * Gets a freshly generated id and no serverId; completion state and time are copied only when
 * duplicateStates is true.
 */
fun ChecklistItem.duplicate(checklistId: String, duplicateStates: Boolean): ChecklistItem {
    return createItem(title, checklistId, order).copy(
        id = IdGenerator.generate(),
        serverId = null,
        completed = if (duplicateStates) completed else false,
        completedAt = if (duplicateStates) completedAt else null,
        deleted = false
    )
}

fun Checklist.duplicate(): Checklist {
    // Only the title comes from the source checklist; the id stays empty.
    return emptyChecklist().copy(serverId = null, title = title, deleted = false)
}

fun emptyChecklist(): Checklist {
    return Checklist(id = "", title = "", deleted = false)
}

/**
 * A status of exactly 1 means completed.
 */
fun com.galnezo.reminderlist.core.db.entity.ChecklistItem.toModel(): ChecklistItem {
    return ChecklistItem(
        id,
        serverId,
        listId,
        title,
        status == 1,
        createdAt.toDateTime(),
        updatedAt.toDateTime(),
        completedAt?.toDateTime(),
        syncedAt,
        order,
        deleted == 1
    )
}

fun formatCount(metadata: ChecklistMetadata?, placeholder: String): String {
    return when {
        // A null or non-positive total gives ""; otherwise placeholder "%d/%d" with 2 of 5 done
        // gives "2/5".
        metadata == null || metadata.total <= 0 -> ""
        else -> {
            placeholder.format(metadata.completed, metadata.total)
        }
    }
}
fun ChecklistMetadata.format(context: Context) : String{
    return when {
        total <= 0 -> ""
        else -> {
            // The checkmark appears only when everything is completed, such as 3 of 3.
            val checkmark = if (completed == total) "✓" else ""
            context.getString(R.string.checklist_count_metadata, checkmark, completed, total)
        }
    }

}

/** [formatCount] of this checklist's counts: "" when it has no items. */
@JvmName("formatChecklistCount")
fun ChecklistMetadata?.formatCount(placeholder: String): String = formatCount(this, placeholder)
