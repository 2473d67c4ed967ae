/*
 * Outcome of one polling pass: an emptiness flag, a changed-tag count, and optional note and list
 * sync results.
 */
package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.BoardList
import com.galnezo.reminderlist.core.db.entity.Note

data class PollingResult(
    val isEmpty: Boolean,
    val changedTags: Int,
    val notes: SyncResult<Note>?,
    val lists: SyncResult<BoardList>?
) {
    companion object {
        fun empty(): PollingResult = PollingResult(true, 0, null, null)
    }
}
