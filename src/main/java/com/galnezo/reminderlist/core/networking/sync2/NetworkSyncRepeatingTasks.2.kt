/*
 * Keeps repeating tasks in step between the local database and the server's /repeating_task
 * endpoint. Pulling runs a blocking GET, stores the returned tags and board lists, then upserts
 * each task with its checklist and deletes the tasks the server reports as removed, returning how
 * many rows changed. Pushing posts tasks that have no server id and puts tasks edited after their
 * last sync. Each push sends unsynced tags, checklists and board lists in full and synced ones by
 * server id only. Created and updated tasks are read back from the response and written locally
 * through buildTask, and one lazily built instance shares lazily opened repositories across all
 * calls.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.ResultBus as Analytics
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskInstance
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.networking.DefaultUrlProvider
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.NetworkConnectivity
import com.galnezo.reminderlist.core.networking.NetworkError
import com.galnezo.reminderlist.core.networking.NetworkResult
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.UserError
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.getErrorOrNull
import com.galnezo.reminderlist.core.networking.getOrNull
import com.galnezo.reminderlist.core.networking.getUserErrorMessage
import com.galnezo.reminderlist.core.networking.model.BoardListModel
import com.galnezo.reminderlist.core.networking.model.BoardListNameLookup
import com.galnezo.reminderlist.core.networking.model.CreateRepeatingTaskRequest
import com.galnezo.reminderlist.core.networking.model.CreateRepeatingTaskResponse
import com.galnezo.reminderlist.core.networking.model.GetNote
import com.galnezo.reminderlist.core.networking.model.GetRepeatingTask
import com.galnezo.reminderlist.core.networking.model.GetRepeatingTaskResponse
import com.galnezo.reminderlist.core.networking.model.RepeatingTaskBoardList
import com.galnezo.reminderlist.core.networking.model.TagNameLookup
import com.galnezo.reminderlist.core.networking.model.toEntity
import com.galnezo.reminderlist.data.json.JsonParser
import com.galnezo.reminderlist.features.board.toNetworkEntity
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.task.repeating.toEntity
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logException
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain

import com.squareup.moshi.JsonDataException

import java.io.IOException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.Request

/**
 * Built only through the companion's lazy instance, so every caller shares one analytics bus and
 * one set of repository handles.
 */
class NetworkSyncRepeatingTasks private constructor(
    private val analytics: Analytics
) : SyncRepository {

    /**
     * Repositories are fetched on first use, not when the singleton is built; the internal ones
     * are visible across the module.
     */
    internal val tagDao by lazy { DbTagRepository.getInstance() }
    private val checklistDao by lazy { DbChecklistRepository.getInstance() }
    internal val taskDao by lazy { DbRepeatingTaskRepository.getInstance() }
    private val noteDao by lazy { DbNoteRepository.getInstance() }
    internal val boardDao by lazy { DbBoardRepository.getInstance() }

    /**
     * Fire-and-forget pull that returns at once and does nothing when no user is logged in;
     * callers cannot wait for or cancel the GlobalScope job, and fetchAll is the variant that
     * returns a count.
     */
    override fun fetch() {
        if (UserStore.getInstance().user == null) {
            logInfo { "User is not logged in" }
            return
        }

        GlobalScope.launch {
            runIo {
                // Waits 60 ms inside the IO context before the blocking request starts.
                delay(60)
                val count = fetchTasks()
                // The count is only logged, after switching to the main context.
                runMain { logDebug { "Pulled $count repeating tasks" } }
            }
        }
    }

    /**
     * Returns (task, message): the stored task and an empty message on success, or null with the
     * server's user message (or empty) on failure. A task that already has a server id is not sent
     * and yields (null, ""), the same shape as a failure.
     */
    override suspend fun createTask(task: RepeatingTask2): Pair<RepeatingTask2?, String> {
        return if (task.serverId != null) {
            logInfo { "Repeating task already has a server id" }
            Pair(null, "")
        } else {
            createRepeatingTask(task, false)
        }
    }

    /**
     * exactDay is sent as the request's finished flag, and reminders go out only when given. The
     * response is written to the database before returning, so the result is the stored task, not
     * the argument.
     */
    internal suspend fun createRepeatingTask(
        task: RepeatingTask2,
        exactDay: Boolean,
        reminders: List<RepeatingTaskInstance>? = null
    ): Pair<RepeatingTask2?, String> {
        // tags without a server id are sent whole, synced ones only by id
        val tags = runIo { tagDao.loadTagsByIds(task.tags.map { it.id }) }.partition { it.serverId == null }
        // The checklist is loaded with false here and with true in updateRepeatingTask; a missing
        // checklist or board list leaves these null.
        val checklist = task.checklist?.id?.let { checklistDao.loadCheckList(it, false) }
        val localList = task.boardList?.let { boardDao.loadList(it) }

        // An unsynced checklist or board list is embedded whole, while a synced one is referenced
        // only by serverId. For example, a list with serverId 9 gives unsyncedList null and
        // boardList 9; a list without one gives the full model and boardList null.
        val body = CreateRepeatingTaskRequest(
            task = task.toEntity(),
            tags = tags.first,
            checklist = checklist.takeIf { it?.serverId == null }?.toUpdateChecklist(),
            unsyncedList = localList.takeIf { it?.serverId == null }?.toNetworkEntity()?.let { BoardListModel(it) },
            syncedTags = tags.second.mapNotNull { it.serverId },
            serverId = checklist?.serverId,
            reminder = task.reminder,
            boardList = RepeatingTaskBoardList(localList?.serverId),
            finished = exactDay,
            reminders = reminders
        )

        val result = Requests.post<CreateRepeatingTaskResponse>("/repeating_task", body, true)

        if (!result.isSuccess) {
            val error = result.error
            logInfo { "Failed to create repeating task" }
            logThrowable(error)
            // The error is logged, and the caller's message falls back to an empty string when the
            // error carries no user text.
            return Pair(null, error.getUserErrorMessage() ?: "")
        }

        val response = result.value

        // buildTask performs database upserts, so it runs in the IO context; both lookups are
        // built from this response alone.
        return runIo {
            Pair(buildTask(response.task, TagNameLookup(response), BoardListNameLookup(response)), "")
        }
    }

    /**
     * Builds the same request as createRepeatingTask but sends it with PUT, finished always false
     * and no reminders. The checklist is embedded whole only when updateChecklist is true, whether
     * or not it is already synced, while its serverId is sent in both cases.
     */
    override suspend fun updateRepeatingTask(
        task: RepeatingTask2,
        updateChecklist: Boolean
    ): Pair<RepeatingTask2?, String> {
        val taskTags = task.tags
        val tags = runIo { tagDao.loadTagsByIds(taskTags.map { it.id }) }.partition { it.serverId == null }
        val checklistNotSynced = task.checklist?.id?.let { checklistDao.loadCheckList(it, true) }
        val localList = task.boardList?.let { boardDao.loadList(it) }

        val body = CreateRepeatingTaskRequest(
            task = task.toEntity(),
            tags = tags.first,
            checklist = checklistNotSynced.takeIf { updateChecklist }?.toUpdateChecklist(),
            unsyncedList = localList.takeIf { it?.serverId == null }?.toNetworkEntity()?.let { BoardListModel(it) },
            syncedTags = tags.second.mapNotNull { it.serverId },
            serverId = checklistNotSynced?.serverId,
            reminder = task.reminder,
            boardList = RepeatingTaskBoardList(localList?.serverId),
            finished = false
        )

        val result = Requests.put<CreateRepeatingTaskResponse>("/repeating_task", body)

        if (!result.isSuccess) {
            val error = result.error
            logInfo { "Failed to update repeating task" }
            logThrowable(error)
            return Pair(null, error.getUserErrorMessage() ?: "")
        }

        val response = result.value

        return runIo {
            Pair(buildTask(response.task, TagNameLookup(response), BoardListNameLookup(response)), "")
        }
    }

    /**
     * Goes to the note repository, not the repeating-task one, passing the ids with the flag true.
     */
    internal suspend fun markDeleted(ids: List<Int>) {
        noteDao.deleteNotesWithServerId(ids, true)
    }

    /**
     * Deletes one task per distinct id and keeps only the non-null strings returned, so the size
     * equals the deletions the repository reported. For [5, 5, 7], the set {5, 7} gives two calls;
     * if the call for 7 returns null, one entry remains.
     */
    fun resolveLocalIds(ids: List<Int>): List<String> {
        return ids.toSet().mapNotNull {
            taskDao.deleteTaskByLocalId(it)
        }
    }

    /**
     * Blocking pull in the IO context that, unlike fetch, returns the number of tasks saved plus
     * tasks deleted.
     */
    override suspend fun fetchAll(): Int {
        return runIo { fetchTasks() }
    }

    /**
     * Runs synchronously on the calling thread; a failed result from requestRepeatingTasks is
     * logged and counted as 0 instead of being thrown.
     */
    private fun fetchTasks(): Int {
        val request = Request.Builder()
            .url("${DefaultUrlProvider.getInstance().getBaseUrl()}/repeating_task")
            .get()
            .headers(buildHeaders(true))
            .build()

        val result = request.requestRepeatingTasks()

        return result.getOrNull()
            ?.let { data ->
                logDebug { "GET repeating tasks" }
                logDebug { "Tasks: ${data.tasks.size}" }
                logDebug { "Tags: ${data.tags?.size}" }

                // Tags and board lists from the response are stored before any task is saved, and
                // an absent collection simply skips its step.
                data.tags?.let {
                    tagDao.syncTags(it)
                }

                data.lists?.let {
                    boardDao.upsertLists(it.toEntity())
                }

                // Both lookups are built from the whole response and passed to every task save.
                val tagHelper = TagNameLookup(data)
                val boardListHelper = BoardListNameLookup(data)

                // The milestone is posted only after a successful GET, before the tasks are saved.
                analytics.track("repeating_tasks_pulled")

                saveFetchedTasks(
                    data.tasks,
                    tagHelper,
                    boardListHelper,
                    data.ids
                )
            }
            ?: run {
                // The error is logged when present, and the pull counts as 0.
                result.getErrorOrNull()?.let { logThrowable(it) }
                0
            }
    }

    /**
     * Performs the call with OkHttp's blocking execute. With no connectivity it returns a
     * noConnection failure without sending anything.
     */
    private fun Request.requestRepeatingTasks(): NetworkResult<GetRepeatingTaskResponse> {
        if (!NetworkConnectivity.isConnected()) {
            return NetworkResult.failure(NetworkError.noConnection())
        }

        return try {
            val response = HttpClientProvider.getAuthClient().newCall(this).execute()
            val body = response.body?.string()
            // This flag is true when OkHttp reports no network response, and it is passed on
            // unchanged as the result's cache flag.
            val fromCache = response.networkResponse == null

            if (response.isSuccessful && body != null) {
                try {
                    // A null parse result falls through to the error branch below, so a successful
                    // response whose JSON is null ends as an HttpError carrying the success code.
                    val serialized = JsonParser.moshi
                        .adapter(GetRepeatingTaskResponse::class.java)
                        .fromJson(body)

                    if (serialized != null) {
                        return NetworkResult.success(serialized, fromCache)
                    }
                } catch (e: IOException) {
                    // Only the IOException is logged; a JsonDataException, valid JSON of the wrong
                    // shape, is returned without logging.
                    logException(e)
                    return NetworkResult.failure(NetworkError.JsonError(e))
                } catch (e: JsonDataException) {
                    return NetworkResult.failure(NetworkError.JsonError(e))
                }
            }

            // unsuccessful or empty responses are read as a user error
            val bodyString = body ?: "{}"

            // A missing body is parsed as {}, so an HttpError with the response code is still
            // produced.
            try {
                val error = JsonParser.moshi
                    .adapter(UserError::class.java)
                    .fromJson(bodyString)

                NetworkResult.failure(
                    NetworkError.HttpError(
                        code = response.code,
                        userError = error
                    )
                )
            } catch (e: IOException) {
                NetworkResult.failure(NetworkError.JsonError(e))
            } catch (e: JsonDataException) {
                NetworkResult.failure(NetworkError.JsonError(e))
            }
        } catch (e: IOException) {
            // Transport failures from execute or from reading the body become GenericError; parse
            // exceptions are handled by the inner catches and never reach here.
            NetworkResult.failure(NetworkError.GenericError(e))
        }
    }

    /**
     * Upserts the checklist first so its local id can be stored on the task, then returns whatever
     * upsertTask gives back, which may be null.
     */
    internal fun buildTask(
        task: GetRepeatingTask,
        tagHelper: TagNameLookup,
        boardListHelper: BoardListNameLookup
    ): RepeatingTask2? {
        val checklistId = task.checklist
            ?.toDbModel()
            ?.let { checklistDao.upsertChecklist(it) }

        return taskDao.upsertTask(
            entity = task.task,
            tagIds = tagHelper.tagNames(task.tagIds),
            reminder = task.notificationTimes,
            checklistId = checklistId,
            boardListId = boardListHelper.boardName(task.boardList?.id)
        )
    }

    /**
     * Saves notes with the same lookups used for tasks, forcing each upsert; a note whose board
     * list id has no match in the lookup is still saved, just with no board list.
     */
    internal fun saveNoteBoards(
        notes: List<GetNote>,
        tagHelper: TagNameLookup,
        boardListHelper: BoardListNameLookup
    ) = notes.forEach { note ->
        val checklistId = note.checklist?.toDbModel()?.let { checklistDao.upsertChecklist(it) }
        val noteBoardList = note.boardList?.let {
            val boardName = boardListHelper.boardName(it.id)

            if (boardName != null) {
                // The server's order is stored as a Float, so order 3 becomes 3.0f.
                NoteBoardList(boardName, it.order.toFloat())
            } else {
                null
            }
        }

        noteDao.forceUpsertNote(
            note = note.note,
            tagIds = tagHelper.tagNames(note.tagIds),
            reminder = note.reminder(),
            checklistId = checklistId,
            listNote = noteBoardList
        )
    }

    /**
     * Returns saved upserts plus reported deletions. Tasks flagged isDeleted == 1 are not saved;
     * their server ids join deletedIds. Example: task A deleted with serverId 12, B and C saved,
     * deletedIds [12, 40]: idsToDelete is [12, 12, 40], resolveLocalIds makes two calls, and if
     * both report a deletion the result is 2 + 2 = 4.
     */
    fun saveFetchedTasks(
        tasks: List<GetRepeatingTask>,
        tagHelper: TagNameLookup,
        boardHelper: BoardListNameLookup,
        deletedIds: List<Int>?
    ): Int {
        val idsToDelete = mutableListOf<Int>()
        var savedCount = 0

        for (task in tasks) {
            if (task.task.isDeleted == 1) {
                // A deleted task with no server id is dropped with no delete queued.
                task.task.serverId?.let { idsToDelete.add(it.toInt()) }
                continue
            }

            // Same order as buildTask: checklist first, then the task with its local checklist id;
            // only non-null results are counted.
            val checklistId = task.checklist?.toDbModel()?.let { checklistDao.upsertChecklist(it) }

            val saved = taskDao.upsertTask(
                entity = task.task,
                tagIds = tagHelper.tagNames(task.tagIds),
                reminder = task.notificationTimes,
                checklistId = checklistId,
                boardListId = boardHelper.boardName(task.boardList?.id)
            )

            if (saved != null) {
                savedCount++
            }
        }

        // An empty deletedIds list adds nothing.
        deletedIds?.orNullIfEmpty()?.let { idsToDelete.addAll(it) }

        logDebug { "Ids to delete: $idsToDelete" }

        return savedCount + resolveLocalIds(idsToDelete).size
    }

    /**
     * Creates every task without a server id, one request at a time, and returns how many came
     * back stored; a failed task keeps no server id and is picked up again by the next call.
     */
    override suspend fun pushOfflineTasks(): Int {
        val offlineItems = taskDao.getAll().filter { it.serverId == null }

        return if (offlineItems.isEmpty()) {
            0.also { logDebug { "No offline repeating tasks" } }
        } else {
            runIo { offlineItems.count { createRepeatingTask(it, false).first != null } }
        }
    }

    /**
     * For example, syncedAt 100 with updatedAt 150 is pushed, while updatedAt 100 is not. Each
     * push embeds the checklist whole.
     */
    override suspend fun pushUpdatedTasks(): Int {
        val offlineItems = taskDao.getAll().filter {
            // Only synced tasks edited after their last sync are pushed; a task with no syncedAt
            // is skipped.
            it.serverId != null && it.syncedAt?.let { lastSync -> it.updatedAt > lastSync } == true
        }

        return if (offlineItems.isEmpty()) {
            0.also { logDebug { "No repeating tasks to update" } }
        } else {
            logDebug { "PUT repeating tasks" }
            runIo { offlineItems.count { updateRepeatingTask(it, true).first != null } }
        }
    }

    companion object {
        /**
         * Created on first access, with the default bus as its analytics target.
         */
        val instance by lazy { NetworkSyncRepeatingTasks(Analytics.defaultBus()) }
    }
}

/**
 * Posts a sync milestone as a bus result for whoever waits on it.
 */
private fun Analytics.track(result: String) = postResult(result, true.wrap())
