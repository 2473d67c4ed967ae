/*
 * Sends repeating-task creations and edits to the server and stores the server's reply locally.
 * Both methods send a packet built from a RepeatingTaskChange. On failure they return null with
 * the error message. On success they switch to the IO dispatcher, store returned tags and board
 * lists, build the task through name lookups made from the response, then pass on the returned
 * notes and the notes to delete. The pair's second element is error text, empty on success.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.db.repository.BoardEntityDbProvider
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.networking.NetworkResult
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.model.BoardListNameLookup
import com.galnezo.reminderlist.core.networking.model.CreateRepeatingTaskResponse
import com.galnezo.reminderlist.core.networking.model.TagNameLookup
import com.galnezo.reminderlist.core.networking.model.toBoardListEntities
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The private constructor leaves the companion's instance as the only way in.
 */
class NetworkSyncRepeatingTasks private constructor(private val syncLog: SyncLog) {

    companion object {
        /**
         * Built on first access, bound to the shared SyncLog.
         */
        val instance by lazy { NetworkSyncRepeatingTasks(SyncLog.instance) }
    }

    /**
     * Lazy, so no repository or DAO exists until the first successful response reaches the IO
     * block.
     */
    private val repeatingTaskRepository by lazy { DbRepeatingTaskRepository.create() }
    private val boardDao by lazy { BoardEntityDbProvider.accessBoardDao() }
    private val checklistRepository by lazy { DbChecklistRepository.create() }

    // create new repeating task
    suspend fun createRepeatingTask(task: RepeatingTaskChange): Pair<RepeatingTask?, String> {
        // A task that already has a server id is skipped and returns null with an empty message,
        // the same empty text a success carries, so callers must check the null.
        if (task.serverId != null) {
            logDebug { "Repeating Task server id exists. Don't create new repeating task" }
            return null to ""
        }
        val packet = CreateReoccurringNotePacket(task)
        val url = RequestFactory.makeUrl(EndPoints.REPEATING_TASKS)
        val result = Requests.post<CreateRepeatingTaskResponse>(url, packet, true)
        val response = when (result) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Failure -> return null to (result.error.message ?: "")
        }
        // Every database write and lookup below runs on the IO dispatcher, while the network call
        // above runs in the caller's context.
        return withContext(Dispatchers.IO) {
            logDebug { "******* Create Repeating Task *********" }
            logDebug { "New Task: ${response.repeatingTask}" }
            logDebug { "Tags: ${response.tags?.size}" }
            logDebug { "New instances created: ${response.notes?.size}" }
            logDebug { "Notes to delete: ${response.notesToDelete}" }

            // Tags and board lists are written before the task and notes are handled; either may
            // be null, and then nothing is written for it.
            response.tags?.let { tags -> repeatingTaskRepository.saveTags(tags) }
            response.boardLists?.let { lists ->
                boardDao.upsertLists(lists.toBoardListEntities())
            }

            // Both lookups come from the response itself, shared by the task and its notes.
            val tagLookup = TagNameLookup(response)
            val listLookup = BoardListNameLookup(response)
            val repeatingTask = response.repeatingTask.buildRepeatingTask(tagLookup, listLookup)
            response.notes?.saveNotes(tagLookup, listLookup)
            response.notesToDelete?.markDeleted()
            repeatingTask to ""
        }
    }

    // update reoccurring task
    suspend fun updateRepeatingTask(task: RepeatingTaskChange): Pair<RepeatingTask?, String> {
        val packet = ReoccurringNoteUpdatePacket(task)
        // The URL uses the task's server id; unlike create, there is no server-id check first.
        val url = RequestFactory.makeUrl(EndPoints.repeatingTasks(task.repeatingServerTaskId()))
        val result = Requests.put<CreateRepeatingTaskResponse>(url, packet)
        val response = when (result) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Failure -> {
                // Only update logs failures; create returns silently.
                logError { "Failed to update repeating task" }
                return null to (result.error.message ?: "")
            }
        }
        return withContext(Dispatchers.IO) {
            logDebug { "******* Update Repeating Task *********" }
            logDebug { "Updated Task: ${response.repeatingTask}" }
            logDebug { "Tags: ${response.tags?.size}" }
            logDebug { "New instances created: ${response.notes?.size}" }
            logDebug { "Notes to delete: ${response.notesToDelete}" }

            // Same order of storing as in create: tags, lists, task, notes, then deletions.
            response.tags?.let { tags -> repeatingTaskRepository.saveTags(tags) }
            response.boardLists?.let { lists ->
                boardDao.upsertLists(lists.toBoardListEntities())
            }

            val tagLookup = TagNameLookup(response)
            val listLookup = BoardListNameLookup(response)
            val repeatingTask = response.repeatingTask.buildRepeatingTask(tagLookup, listLookup)
            response.notes?.saveNotes(tagLookup, listLookup)
            response.notesToDelete?.markDeleted()
            repeatingTask to ""
        }
    }
}
