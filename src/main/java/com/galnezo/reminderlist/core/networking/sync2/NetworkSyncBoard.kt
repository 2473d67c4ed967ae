/*
 * Pulls board lists from the server into the local repository and pushes local ones back over
 * authenticated HTTP. A pull goes through pullBoardLists, which skips requests made within 30
 * seconds of the stored pull timestamp, and then through toResult, which upserts live lists and
 * deletes those the server reports as removed. fetchBoardLists runs a pull in the background and
 * announces the changed ids on ResultBus, while countBoardLists returns only how many changed.
 * Pushing sends a POST through createBoardLists before a PUT through updateBoardLists, and each
 * step marks in the repository the ids the server returns.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.db.entity.BoardList
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.networking.DefaultUrlProvider
import com.galnezo.reminderlist.core.networking.ErrorLogger
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.execute
import com.galnezo.reminderlist.core.networking.model.BoardListGetResponse
import com.galnezo.reminderlist.core.networking.model.BoardListModel
import com.galnezo.reminderlist.core.networking.model.BoardListUpdateRequest
import com.galnezo.reminderlist.core.networking.model.BoardListUpdateResponse
import com.galnezo.reminderlist.core.networking.model.NBoardList
import com.galnezo.reminderlist.core.networking.model.SyncResult
import com.galnezo.reminderlist.core.networking.model.toEntity
import com.galnezo.reminderlist.features.board.toNetworkEntity
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain

import org.threeten.bp.ZonedDateTime

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Request

/**
 * Only the companion's lazily built instance can create this, so every caller shares one
 * repository and one timestamp store.
 */
class NetworkSyncBoard private constructor(
    private val repository: BoardRepository,
    private val preferences: SyncTimestampStore
) : BoardSync {

    override fun fetchBoardLists() {
        // Without a logged-in user no coroutine is launched, so nothing is pulled or posted.
        if (UserStore.getInstance().user == null) {
            logInfo { "user not logged in. No sync." }
            return
        }
        GlobalScope.launch {
            runIo {
                // A null result means the pull was throttled, failed or had no body, and no event
                // is posted then.
                val result = pullBoardLists() ?: return@runIo
                if (result.count() > 0) {
                    runMain {
                        // Ids of upserted lists come first, followed by the deleted entries
                        // returned by toIdStrings.
                        val list = result.synced.map { x -> x.id } + result.deleted
                        ResultBus.defaultBus().postResult("board_list_synced", list.wrap())
                    }
                }
            }
        }
    }

    /**
     * toSet drops duplicate ids while keeping first-seen order, so [5, 5, 7] reaches deleteLists
     * as [5, 7]. The strings it returns become the deleted part of the sync result.
     */
    fun toIdStrings(ids: List<Int>): List<String> {
        return repository.deleteLists(ids.toSet().toList())
    }

    /**
     * This still performs a full pull that writes to the repository, and it yields 0 when the pull
     * is throttled or fails.
     */
    override suspend fun countBoardLists(): Int = runIo {
        pullBoardLists()?.count() ?: 0
    }

    override suspend fun pushBoardLists() {
        runIo {
            // Creation runs before the update, one after the other in the same IO block.
            createBoardLists()
            updateBoardLists()
        }
    }

    /**
     * Upserts and deletions happen here as side effects, so calling this twice with the same data
     * hits the repository twice.
     */
    fun toResult(lists: List<NBoardList>, deletedIds: List<Int>?): SyncResult<BoardList> {
        val deleted = mutableListOf<Int>()
        val synced = mutableListOf<BoardList>()
        lists.forEach { board ->
            if (board.deleted == 1) {
                // A deleted board without a serverId is dropped, since there is no id to delete
                // locally.
                board.serverId?.let { deleted.add(it) }
            } else {
                val entity = board.toEntity()
                // Only lists whose upsert returns true count as synced.
                if (repository.upsertList(entity)) {
                    synced.add(entity)
                }
            }
        }
        // Ids from the response's separate deleted list are merged with the flagged ones: flagged
        // serverId 5 and deletedIds [5, 7] give [5, 5, 7].
        if (deletedIds != null) {
            deleted.addAll(deletedIds)
        }
        val deletedItems = toIdStrings(deleted).apply {
            logDebug { "board lists deleted: $this" }
        }
        return SyncResult(synced, deletedItems)
    }

    private fun pullBoardLists(): SyncResult<BoardList>? {
        val timestamp = preferences.getTimestamp("board_lists_pulled")
        // For example, a stored timestamp of 1000 and a current epoch second of 1020 give 20,
        // which is under 30, so no request is sent.
        val elapsed = ZonedDateTime.now().toEpochSecond() - timestamp
        if (elapsed < 30) {
            logInfo { "Board lists were fetched less than 30 seconds ago. Not fetching again." }
            return null
        }

        val path = "/board_lists"
        val baseUrl = DefaultUrlProvider.getInstance().getBaseUrl()
        val url = "$baseUrl$path"

        val request = Request.Builder()
            .url(url)
            .get()
            .headers(buildHeaders(useAuth = true))
            .build()

        val response = HttpClientProvider.getAuthClient().execute(request, BoardListGetResponse::class.java)
        // A successful response with a null body also yields null.
        return if (response.isSuccess) {
            response.value?.let { data ->
                toResult(data.lists, data.deletedIds).apply {
                    logDebug { "Board lists fetched: ${data.lists.size}" }
                    preferences.removeTimestamp("board_lists_pulled")
                }
            }
        } else {
            null
        }.also {
            response.doOnError {
                logInfo { "Failed to get board lists: ${it.message}" }
                logThrowable(it)
            }
        }
    }

    private fun createBoardLists() {
        // POST sends the lists never pushed; the later PUT sends those changed since their sync.
        val boardLists = repository.loadAllItemList()
        if (boardLists.isEmpty()) {
            logDebug { "board lists are empty. Nothing to push." }
            return
        }

        logDebug { "create new board lists: ${boardLists.size}" }

        val updateRequest = BoardListUpdateRequest(boardLists.map { board ->
            BoardListModel(board.toNetworkEntity())
        })

        val request = RequestFactory.newRequest("/board_lists")
            .headers(buildHeaders(useAuth = true))
            .post(RequestFactory.toRequestBody(updateRequest))
            .build()

        val response = HttpClientProvider.getAuthClient().execute(request, BoardListUpdateResponse::class.java)
        response.doOnError(ErrorLogger("/board_lists"))
        if (response.isSuccess) {
            response.value?.let {
                logDebug { "Successfully created new board lists: ${it.ids.size}" }
                // Only the ids echoed back in the response are marked, not every list that was
                // sent.
                repository.markList(it.ids)
            }
        }
        response.doOnError {
            logInfo { "Failed to push board lists: ${it.message}" }
            logThrowable(it)
        }
    }

    private fun updateBoardLists() {
        // Unlike the create step, this loads only the active lists.
        val boardLists = repository.loadAllActiveItemList()
        if (boardLists.isEmpty()) {
            logDebug { "board lists are empty. Nothing to push." }
            return
        }

        logDebug { "update board lists: ${boardLists.size}" }

        val updateRequest = BoardListUpdateRequest(boardLists.map { board ->
            BoardListModel(board.toNetworkEntity())
        })

        // The order of the method and header calls on the OkHttp builder does not change the built
        // request.
        val request = RequestFactory.newRequest("/board_lists")
            .put(RequestFactory.toRequestBody(updateRequest))
            .headers(buildHeaders(useAuth = true))
            .build()

        val response = HttpClientProvider.getAuthClient().execute(request, BoardListUpdateResponse::class.java)
        if (response.isSuccess) {
            response.value?.let {
                logDebug { "Successfully updated board lists: ${it.ids.size}" }
                repository.markList(it.ids)
            }
        }
        response.doOnError {
            logInfo { "Failed to push board lists: ${it.message}" }
            logThrowable(it)
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first access builds a single
         * instance.
         */
        private val instanceLazy = lazy {
            NetworkSyncBoard(DbBoardRepository.getInstance(), SyncLogStore.instance)
        }

        val instance: NetworkSyncBoard by instanceLazy
    }
}
