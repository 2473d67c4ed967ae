/*
 * Reduces polling responses and their id lists to the checks a sync step needs: whether anything
 * changed, which ids are live or deleted, and whether a full sync request carries any data.
 */
package com.galnezo.reminderlist.core.networking.model

/**
 * A zero total counts as empty even when lists are filled; otherwise all six lists must be null or
 * empty.
 */
fun PolledIdsResponse.isEmpty(): Boolean =
    if (this.total == 0) {
        true
    } else {
        this.notes
            .isNullOrEmpty() && this.checklistItems
            .isNullOrEmpty() && this.checklists
            .isNullOrEmpty() && this.tags
            .isNullOrEmpty() && this.reminders
            .isNullOrEmpty() && this.boardLists.isNullOrEmpty()
    }

/**
 * Deleted entries are dropped first, and for a repeated id the last entry's time wins.
 */
fun List<PolledId>.syncedMap(): Map<Int, Double> =
    this.undeleted().associate { it.id to it.updatedAt }

/** Ids whose remote value is newer than the local one (missing locally counts as 0). */
fun List<PolledId>.compareIdsToBePulled(localMap: Map<Int, Double>): List<Int> =
    this.syncedMap().filter { (id, remoteTime) ->
        remoteTime > (localMap[id] ?: 0.0)
    }.keys.toList()

// A flag value of 1 marks a deleted entry.
fun List<PolledId>.deleted(): List<PolledId> =
    this.filter { it.deleted == 1 }

fun List<PolledId>.undeleted(): List<PolledId> =
    this.filter { it.deleted != 1 }

fun List<PolledId>.ids(): List<Int> =
    this.map { it.id }

/**
 * False only when all six collections are null or empty.
 */
val FullSyncRequest.isValid: Boolean
    get() = !(note.isNullOrEmpty() &&
        tag.isNullOrEmpty() &&
        boardList.isNullOrEmpty() &&
        bookmark.isNullOrEmpty() &&
        reminder.isNullOrEmpty() &&
        repeatingTask.isNullOrEmpty())
