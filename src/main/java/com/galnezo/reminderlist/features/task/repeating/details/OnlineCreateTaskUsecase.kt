/*
 * Creates, updates and deletes repeating tasks against the server, and does nothing when no user
 * is signed in. Create and update build a RepeatingTask2 with the final tag set and pass it to
 * NetworkSyncRepeatingTasks, returning that call's result unchanged. Delete sends its own HTTP
 * DELETE inside runIo and turns the response into a NetworkResult. Only after the server confirms
 * does it remove the returned notes and the task from local storage. It returns a success flag
 * with the user-facing error message, which is empty on success.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import app.theme.emptyAsNull
import com.squareup.moshi.JsonDataException
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.TaskEntity
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.NetworkConnectivity
import com.galnezo.reminderlist.core.networking.NetworkError
import com.galnezo.reminderlist.core.networking.NetworkResult
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.UserError
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.getErrorOrNull
import com.galnezo.reminderlist.core.networking.getUserErrorMessage
import com.galnezo.reminderlist.core.networking.model.DeleteRepeatingTaskResponse
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncRepeatingTasks
import com.galnezo.reminderlist.data.json.JsonParser
import com.galnezo.reminderlist.features.note.mergeTags
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logException
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.runIo
import java.io.IOException

class OnlineCreateTaskUsecase(private val taskRepository: RepeatingTaskRepository) :
    CreateTaskUsecase {

    private fun getUser() = UserStore.getInstance().user
    /**
     * Lazy, so the note repository instance is fetched only when notes are first deleted.
     */
    private val noteDaoLazy = lazy { DbNoteRepository.getInstance() }
    private fun getNoteDao(): NoteRepository = noteDaoLazy.value

    override suspend fun saveRepeatingTask(
        task: RepeatingTask2,
        tags: Set<MiniTag>
    ): Pair<RepeatingTask2?, String> {
        // With no signed-in user nothing is sent, and the result is a null task with an empty
        // message.
        getUser() ?: return null to ""
        // Keeps the caller's taskId unless emptyAsNull maps it to null, in which case IdGenerator
        // supplies a new id.
        val id = emptyAsNull(task.taskId) ?: IdGenerator.generate()

        val taskToSave = task.copy(taskId = id, tags = tags)
        return NetworkSyncRepeatingTasks.instance.createTask(taskToSave)
    }

    override suspend fun updateRepeatingTask(
        task: TaskEntity,
        newTags: Set<MiniTag>,
        tagsToRemove: Set<MiniTag>,
        updateFutureTasks: Boolean
    ): Pair<RepeatingTask2?, String> {
        getUser() ?: return null to ""

        // Starts from the tags already on the task's note, applies additions and removals through
        // mergeTags, and uses the result to replace the task's tags.
        val allTags = task.note.tags.mergeTags(newTags, tagsToRemove)

        val taskToUpdate = task.toRepeatingTask().copy(tags = allTags)

        return NetworkSyncRepeatingTasks.instance
            .updateRepeatingTask(taskToUpdate, updateFutureTasks)
    }

    override suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String> {
        // The server identifies the task by serverId, not the local taskId, so the JSON body
        // carries that value under "id".
        val idMap = mapOf("id" to task.serverId)
        val requestResult: NetworkResult<DeleteRepeatingTaskResponse> = runIo {
            val request = RequestFactory.newRequest("/repeating_task")
                .delete(RequestFactory.toRequestBody(idMap))
                .headers(buildHeaders(true))
                .build()

            // Connectivity is checked before any client is fetched or call made, so an offline
            // device fails at once with noConnection.
            if (NetworkConnectivity.isConnected().not())
                return@runIo NetworkResult.failure(NetworkError.noConnection())

            val client = HttpClientProvider.getAuthClient()

            try {
                val response = client.newCall(request).execute()
                val responseBody = response.body
                // The body is read once here and reused below; json is null when the response has
                // no body.
                val json = responseBody?.string()
                if (response.isSuccessful && json != null) {
                    try {
                        val responseValue =
                            JsonParser.moshi.adapter(DeleteRepeatingTaskResponse::class.java)
                                .fromJson(json)

                        // A body that parses to null is handled as an error response below
                        if (responseValue != null)
                            // The result is flagged as cached when the response came from the HTTP
                            // cache.
                            return@runIo NetworkResult.success(
                                value = responseValue,
                                cached = response.cacheResponse != null
                            )
                    } catch (ex: IOException) {
                        logException(ex)
                        return@runIo NetworkResult.failure(NetworkError.JsonError(ex))
                    } catch (ex: JsonDataException) {
                        return@runIo NetworkResult.failure(NetworkError.JsonError(ex))
                    }
                }
                // Reached for non-2xx responses, for a missing body, or for a success body that
                // parsed to null. The body is read as a UserError, and "{}" stands in for no body,
                // so the HttpError still carries the status code.
                try {
                    val userError = JsonParser.moshi.adapter(UserError::class.java)
                        .fromJson(json ?: "{}")
                    NetworkResult.failure(
                        NetworkError.HttpError(
                            code = response.code,
                            userError = userError
                        )
                    )
                } catch (ex: IOException) {
                    NetworkResult.failure(NetworkError.JsonError(ex))
                } catch (ex: JsonDataException) {
                    NetworkResult.failure(NetworkError.JsonError(ex))
                }
            } catch (ex: IOException) {
                // Transport failures from execute or reading the body become GenericError, while
                // parse failures are caught by the inner blocks.
                NetworkResult.failure(NetworkError.GenericError(ex))
            }
        }

        if (requestResult.isSuccess) {
            val resposne = requestResult.getValue();

            logDebug { "******* Delete Repeating Task *********" }
            logDebug { "Deleted Task: ${resposne.taskId}" }
            logDebug { "Notes to delete: ${resposne.noteIds}" }

            // Notes are removed before the task. When noteIds is null, only the task row is
            // removed.
            runIo {
                resposne.noteIds?.let { ids ->
                    deleteNotesByIds(ids)
                }
                taskRepository.deleteTasksWithServerIds(listOf(resposne.taskId))
            }
        } else {
            val networkError = requestResult.getError()
            logInfo { "Failed to delete repeating task" }
            logThrowable(networkError)
        }

        // On failure the message comes from getUserErrorMessage, and on success it stays empty.
        val error = requestResult.getErrorOrNull()?.let {
            it.getUserErrorMessage()
        } ?: ""

        return requestResult.isSuccess to error
    }

    private suspend fun deleteNotesByIds(ids: List<Int>) {
        // Notes are matched by server id, because the delete response supplies server ids.
        getNoteDao().deleteNotesWithServerId(ids, true)
    }
}
