/*
 * Applies a server response for a created repeating task to local storage. It logs progress,
 * inserts any returned tags and board lists, builds the task with tag and board list name lookups
 * drawn from the same response, then saves notes and marks the listed ids deleted. It runs as an
 * extension on NetworkSyncRepeatingTasks and uses that class's DAOs and helpers.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.model.BoardListConverters
import com.galnezo.reminderlist.core.networking.model.BoardListNameLookup
import com.galnezo.reminderlist.core.networking.model.CreateRepeatingTaskResponse
import com.galnezo.reminderlist.core.networking.model.TagNameLookup
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.util.logDebug

internal suspend fun NetworkSyncRepeatingTasks.processCreateRepeatingTaskSync2(
    response: CreateRepeatingTaskResponse
): Pair<RepeatingTask2, String> {
    logDebug(CreateStartMessage)
    logDebug(LogNewTaskMessage(this))
    logDebug(LogCreateTagsCountMessage(this))
    logDebug(LogCreateInstancesCountMessage(this))
    logDebug(LogCreateNotesToDeleteMessage(this))
    // A null section in the response is skipped, so nothing is inserted or cleared for it.
    response.getTags()?.let { accessTagDao().insertTags(it) }
    response.getBoardLists()?.let { boardLists ->
        accessBoardDao().insertBoardLists(BoardListConverters.toEntities(boardLists))
    }
    val tagLookup = TagNameLookup(response)
    val boardListLookup = BoardListNameLookup(response)
    // The task and any notes are resolved through the same two lookups.
    val newTask2 = buildRepeatingTask(response.getRepeatingTask(), tagLookup, boardListLookup)
    response.getNotes()?.let { saveNotes(it, tagLookup, boardListLookup) }
    response.getDeletedIds()?.let { markDeleted(it) }
    // The second element of the pair is always an empty string.
    return newTask2 to ""
}
