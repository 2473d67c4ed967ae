package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.model.BoardListNameLookup
import com.galnezo.reminderlist.core.networking.model.CreateRepeatingTaskResponse
import com.galnezo.reminderlist.core.networking.model.TagNameLookup
import com.galnezo.reminderlist.core.networking.model.toEntity
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.util.logDebug

/**
 * Each optional section of the response is skipped when null; nothing already stored is cleared
 * for it.
 */
internal suspend fun NetworkSyncRepeatingTasks.processCreateRepeatingTaskSync2(
    response: CreateRepeatingTaskResponse
): Pair<RepeatingTask2?, String> {
    logDebug(CreateStartMessage)
    logDebug(LogNewTaskMessage(response))
    logDebug(LogCreateTagsCountMessage(response))
    logDebug(LogCreateInstancesCountMessage(response))
    logDebug(LogCreateNotesToDeleteMessage(response))
    // Tags and board lists are stored before the task and notes are built from this response.
    response.tags?.let { tagDao.syncTags(it) }
    response.lists?.let { boardLists ->
        boardDao.upsertLists(boardLists.toEntity())
    }
    val tagLookup = TagNameLookup(response)
    val boardListLookup = BoardListNameLookup(response)
    val newTask2 = buildTask(response.task, tagLookup, boardListLookup)
    response.notes?.let { saveNoteBoards(it, tagLookup, boardListLookup) }
    response.notesToDelete?.let { markDeleted(it) }
    // The second element is always an empty string here.
    return newTask2 to ""
}
