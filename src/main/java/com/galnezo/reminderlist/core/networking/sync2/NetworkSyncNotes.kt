/*
 * Two-way note sync between the local database and the server's /notes endpoint. Pulling sends GET
 * /notes?after=<timestamp> and saves each page: tags and board lists first, then checklists and
 * notes, then deletions. After each page it stores that page's syncedAt in the "notes_pulled"
 * timestamp and follows metadata.next to the next page. Pushing sends batches with POST, for the
 * notes from loadNotesByType, and with PUT, for the notes from loadNotesByState. A note goes only
 * once its tags, checklist and board list have server ids, and the ids the server returns are
 * recorded back. One shared instance is used through instance().
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.db.dao.BaseChecklistDao
import com.galnezo.reminderlist.core.db.entity.Note
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.TagRepository
import com.galnezo.reminderlist.core.networking.DefaultUrlProvider
import com.galnezo.reminderlist.core.networking.ErrorLogger
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.NetworkConnectivity
import com.galnezo.reminderlist.core.networking.NetworkError
import com.galnezo.reminderlist.core.networking.NetworkResult
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.UserError
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.model.BoardListNameLookup
import com.galnezo.reminderlist.core.networking.model.BoardListOrder
import com.galnezo.reminderlist.core.networking.model.GetNote
import com.galnezo.reminderlist.core.networking.model.NoteGetResponse
import com.galnezo.reminderlist.core.networking.model.NoteUpdateRequest
import com.galnezo.reminderlist.core.networking.model.NotesUpdateResponse
import com.galnezo.reminderlist.core.networking.model.SyncResult
import com.galnezo.reminderlist.core.networking.model.TagNameLookup
import com.galnezo.reminderlist.core.networking.model.UpdateNote
import com.galnezo.reminderlist.core.networking.model.toEntity
import com.galnezo.reminderlist.data.json.JsonParser
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.NoteItem
import com.galnezo.reminderlist.features.note.toEntityForUpdate as toNote
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logException
import com.galnezo.reminderlist.utils.logWarning
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.trimTo
import com.galnezo.reminderlist.utils.toPlainString
import com.galnezo.reminderlist.util.withIo
import com.galnezo.reminderlist.util.runMain

import com.squareup.moshi.JsonDataException
import okhttp3.Request

import java.io.IOException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the repositories and timestamp store that every sync step uses. Callers outside this class
 * get the object only through instance().
 */
class NetworkSyncNotes private constructor(
    private val noteDao: NoteRepository,
    private val tagDao: TagRepository,
    private val boardListDao: BoardRepository,
    private val stats: SyncTimestampStore,
) {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the repositories are looked up once, on the
         * first instance() call, even from several threads.
         */
        private val lazyInstance: Lazy<NetworkSyncNotes> =
            lazy {
                NetworkSyncNotes(
                    noteDao = DbNoteRepository.getInstance(),
                    tagDao = DbTagRepository.getInstance(),
                    boardListDao = DbBoardRepository.getInstance(),
                    stats = SyncLogStore.instance,
                )
            }

        fun instance() = lazyInstance.value
    }

    /**
     * Used only by mapAndSaveNotes, to save pulled checklists and get back their local mirror id.
     */
    private val syncClock: DbChecklistRepository = DbChecklistRepository.getInstance()
    /**
     * Used only by toUpdateNotes, to find the checklist row for each outgoing note.
     */
    private val checklistDao: BaseChecklistDao = ReflogApp.getAppDatabase().checklistDao()

    /**
     * Turns local notes into push payloads and silently drops any note that depends on something
     * the server does not know yet. For example, a note whose tag has serverId null is left out,
     * and the output list is shorter than the input.
     */
    private fun toUpdateNotes(notes: List<NoteItem>): List<UpdateNote> {
        val noteIds = notes.map { it.id }
        // Keyed by entityId, which is the note id. If two checklist rows share an entityId, toMap
        // keeps the last one.
        val checks =
            checklistDao.findIds(noteIds)
                .map { it.entityId to it }
                .toMap()
        // Every local board list is loaded, keyed by local id, so each note can be checked without
        // a query of its own.
        val boardLists =
            boardListDao.loadAllItemListIds()
                .map { it.id to it }
                .toMap()

        return notes.mapNotNull { note ->
            if (note.tags.any { it.serverId == null }) {
                logDebug { "note has unsynced tags: ${note.id}: ${note.tags}" }
                return@mapNotNull null
            }
            val checklist = checks[note.id]
            // A note without any checklist is still sent; only a checklist that exists but lacks a
            // serverId blocks it.
            if (checklist != null && checklist.serverId == null) {
                logDebug { "note has unsynced checklist: $checklist" }
                return@mapNotNull null
            }
            // The board-list outcome depends on three cases: no list on the note or a list id
            // unknown locally gives null; a deleted list gives null; a live list without a
            // serverId drops the whole note.
            val noteList =
                note.list?.let { boardList ->
                    if (boardLists.containsKey(boardList.listId)) {
                        // The containsKey check just above guarantees the lookup finds an entry.
                        val bdl = boardLists[boardList.listId]!!
                        val sid = bdl.serverId
                        if (bdl.isDeleted == 1) {
                            // The note is still sent, just without its board list
                            logDebug { "board_list is actually deleted for this note list - ${note.id}: ${note.list}" }
                            null
                        } else {
                            if (sid == null) {
                                logDebug { "note list is not pushed to server - ${note.id}: ${note.list} -- $boardLists" }
                                return@mapNotNull null
                            }
                            // The server payload carries the server id of the list and the order
                            // widened from the local value to Double.
                            BoardListOrder(sid, boardList.order.toDouble())
                        }
                    } else {
                        null
                    }
                }

            // After the check at the top, every tag has a serverId, so mapNotNull keeps all of
            // them. The reminder becomes a list of zero or one element.
            UpdateNote(
                note.toNote(),
                note.tags.mapNotNull { it.serverId },
                listOfNotNull(note.reminder?.toReminderToPush()),
                checklist?.serverId,
                noteList,
            )
        }
    }

    /**
     * Runs one blocking GET for a page of notes and saves it. It returns the page summary, or null
     * on any failure, including no connection, HTTP errors and unparseable JSON.
     */
    private fun fetchNotesPage(vararg data: Pair<String, String>): GetResult? {
        val url =
            StringBuilder(DefaultUrlProvider.getInstance().getBaseUrl())
                .apply {
                    append("/notes")
                    // The first pair is joined with '?' and later ones with '&'. For example,
                    // ("after","12.5") yields <base>/notes?after=12.5. Values are appended as
                    // given, without URL encoding.
                    var sign = '?'
                    data.forEach {
                        append("$sign${it.first}=${it.second}")
                        sign = '&'
                    }
                }.toString()
        val request =
            Request.Builder().apply {
                url(url)
                get()
                headers(buildHeaders(true))
            }.build()
        // Every outcome becomes a NetworkResult instead of an exception: no connection, HTTP
        // error, JSON error or I/O error.
        val result: NetworkResult<NoteGetResponse> =
            if (NetworkConnectivity.isConnected()) {
                val client = HttpClientProvider.getAuthClient()
                try {
                    // execute() blocks the calling thread. Both callers reach this only inside
                    // withIo.
                    val serverResponse = client.newCall(request).execute()
                    val responseText = serverResponse.body?.string()
                    // A response served from OkHttp's cache has a non-null cacheResponse. The flag
                    // is passed on with the success result.
                    val fromCache = serverResponse.cacheResponse != null
                    var parsed: NetworkResult<NoteGetResponse>? = null
                    if (serverResponse.isSuccessful && responseText != null) {
                        parsed =
                            try {
                                // If fromJson returns null, for example for the body "null",
                                // parsed stays null. The code then falls into the UserError branch
                                // below and reports an HttpError even for a 2xx code.
                                JsonParser.moshi.adapter(NoteGetResponse::class.java).fromJson(responseText)
                                    ?.let { NetworkResult.success(it, fromCache) }
                            } catch (e: IOException) {
                                logException(e)
                                NetworkResult.failure(NetworkError.JsonError(e))
                            } catch (e: JsonDataException) {
                                NetworkResult.failure(NetworkError.JsonError(e))
                            }
                    }
                    // Anything not parsed as a response is read as a UserError
                    parsed
                        ?: try {
                            // A missing body is parsed as "{}", so an HttpError is still built. A
                            // JsonError from the branch above is non-null and is kept.
                            val userError =
                                JsonParser.moshi
                                    .adapter(UserError::class.java)
                                    .fromJson(responseText ?: "{}")
                            NetworkResult.failure(NetworkError.HttpError(serverResponse.code, userError))
                        } catch (e: IOException) {
                            NetworkResult.failure(NetworkError.JsonError(e))
                        } catch (e: JsonDataException) {
                            NetworkResult.failure(NetworkError.JsonError(e))
                        }
                } catch (e: IOException) {
                    // This catches I/O failures of the call itself and of reading the body, which
                    // happen before any parsing.
                    NetworkResult.failure(NetworkError.GenericError(e))
                }
            } else {
                NetworkResult.failure(NetworkError.noConnection())
            }

        // A success whose value is null saves nothing and falls through to return null.
        if (result.isSuccess) {
            val response = result.value
            if (response != null) {
                return response.saveFetchedResponse()
            }
        }

        // Any failure is logged here, and the caller sees only the null.
        result.doOnError { error ->
            logWarning { "Failed to get notes: ${error.message}" }
            logThrowable(error)
        }

        return null
    }

    /**
     * The timestamp is formatted with toPlainString before it is sent as the "after" parameter.
     */
    private fun fetchNotesAfter(ts: Double): GetResult? {
        return fetchNotesPage("after" to ts.toPlainString())
    }

    /**
     * Tags and board lists are written before the notes. The lookups are then built from this same
     * response and used to turn each note's tag ids and board-list id into local names.
     */
    private fun NoteGetResponse.saveFetchedResponse(): GetResult {
        tags?.let {
            tagDao.syncTags(it)
        }

        boardLists?.let {
            boardListDao.upsertLists(it.toEntity())
        }
        val tagNameLookup = TagNameLookup(this)
        val boardListHelper = BoardListNameLookup(this)
        logDebug { "Notes GET: deleted: $deleted" }
        // A missing deleted list is passed on as an empty one.
        mapAndSaveNotes(notes, tagNameLookup, boardListHelper, deleted ?: emptyList())
        logDebug { "Notes fetched: ${notes.size}" }
        // The count covers every note in the page, including ones marked deleted. The first and
        // last syncedAt are taken in the order the server sent the notes, skipping notes that have
        // none.
        return GetResult(
            notes.size,
            notes.mapNotNull { it.note.syncedAt }.firstOrNull(),
            notes.mapNotNull { it.note.syncedAt }.lastOrNull(),
            metadata,
        )
    }

    /**
     * Pushes one POST batch and returns how many notes the server reports back. A return of 0 ends
     * the loop in pushAll. That also happens when every loaded note was held back by
     * toUpdateNotes, even if more notes are waiting.
     */
    private fun pushNewNotes(): Int {
        val newNotes = noteDao.loadNotesByType(100)
        if (newNotes.isEmpty()) {
            logDebug { "Notes are empty. Nothing to push." }
            return 0
        }
        logDebug { "Create new notes: ${newNotes.size}" }
        val toPost = toUpdateNotes(newNotes)
        if (toPost.isEmpty()) {
            logDebug { "Notes are not ready to be created." }
            return 0
        }

        // At most the first 50 payloads, as cut by trimTo, go into one request. Anything left over
        // is picked up by a later round of pushAll.
        val updateNoteRequest = NoteUpdateRequest(toPost.trimTo(50))
        val request =
            RequestFactory
                .newRequest("/notes")
                .apply {
                    headers(buildHeaders(true))
                    post(RequestFactory.toRequestBody(updateNoteRequest))
                }.build()
        val result: NetworkResult<NotesUpdateResponse> =
            if (NetworkConnectivity.isConnected()) {
                val client = HttpClientProvider.getAuthClient()
                try {
                    val serverResponse = client.newCall(request).execute()
                    val responseText = serverResponse.body?.string()
                    val fromCache = serverResponse.cacheResponse != null
                    var parsed: NetworkResult<NotesUpdateResponse>? = null
                    if (serverResponse.isSuccessful && responseText != null) {
                        parsed =
                            try {
                                JsonParser.moshi.adapter(NotesUpdateResponse::class.java).fromJson(responseText)
                                    ?.let { NetworkResult.success(it, fromCache) }
                            } catch (e: IOException) {
                                logException(e)
                                NetworkResult.failure(NetworkError.JsonError(e))
                            } catch (e: JsonDataException) {
                                NetworkResult.failure(NetworkError.JsonError(e))
                            }
                    }
                    parsed
                        ?: try {
                            val userError =
                                JsonParser.moshi
                                    .adapter(UserError::class.java)
                                    .fromJson(responseText ?: "{}")
                            NetworkResult.failure(NetworkError.HttpError(serverResponse.code, userError))
                        } catch (e: IOException) {
                            NetworkResult.failure(NetworkError.JsonError(e))
                        } catch (e: JsonDataException) {
                            NetworkResult.failure(NetworkError.JsonError(e))
                        }
                } catch (e: IOException) {
                    NetworkResult.failure(NetworkError.GenericError(e))
                }
            } else {
                NetworkResult.failure(NetworkError.noConnection())
            }
        // ErrorLogger sees the failure first, and the block at the end of this method logs it
        // again.
        result.doOnError(ErrorLogger("/notes"))

        val n =
            if (result.isSuccess) {
                result.value?.let { putNote ->
                    logDebug { "Successfully created new notes: ${putNote.notes.size}" }
                    // The server's response, not the request, decides which notes are recorded as
                    // pushed. Notes missing from the response stay as they were.
                    noteDao.recordPushedNotes(putNote.notes)
                    putNote.notes.size
                } ?: 0
            } else {
                0
            }

        result.doOnError { error ->
            logWarning { "Failed to push notes: ${error.message}" }
            logThrowable(error)
        }

        return n
    }

    /**
     * The PUT counterpart of pushNewNotes, built the same way, with the same filtering, batch
     * size, parsing and recording of the response. It returns the number of notes the server
     * reports updated.
     */
    private fun putUpdatedNotes(): Int {
        val updatableNotes = noteDao.loadNotesByState(100)
        if (updatableNotes.isEmpty()) {
            logDebug { "Notes are empty. Nothing to PUT." }
            return 0
        }
        logDebug { "Update notes: ${updatableNotes.size}" }
        updatableNotes.forEach {
            logDebug { "note to update: ${it.title}, ${it.updated}, ${it.serverId}, ${it.id}, ${it.syncedAt}" }
        }

        val toPost = toUpdateNotes(updatableNotes)
        if (toPost.isEmpty()) {
            logDebug { "No notes can be updated." }
            return 0
        }

        val body = NoteUpdateRequest(toPost.trimTo(50))
        val request =
            RequestFactory
                .newRequest("/notes")
                .apply {
                    // The order of put and headers does not matter on the builder; both are
                    // applied at build().
                    put(RequestFactory.toRequestBody(body))
                    headers(buildHeaders(true))
                }
                .build()

        val result: NetworkResult<NotesUpdateResponse> =
            if (NetworkConnectivity.isConnected()) {
                val client = HttpClientProvider.getAuthClient()
                try {
                    val serverResponse = client.newCall(request).execute()
                    val responseText = serverResponse.body?.string()
                    val fromCache = serverResponse.cacheResponse != null
                    var parsed: NetworkResult<NotesUpdateResponse>? = null
                    if (serverResponse.isSuccessful && responseText != null) {
                        parsed =
                            try {
                                JsonParser.moshi.adapter(NotesUpdateResponse::class.java).fromJson(responseText)
                                    ?.let { NetworkResult.success(it, fromCache) }
                            } catch (e: IOException) {
                                logException(e)
                                NetworkResult.failure(NetworkError.JsonError(e))
                            } catch (e: JsonDataException) {
                                NetworkResult.failure(NetworkError.JsonError(e))
                            }
                    }
                    parsed
                        ?: try {
                            val userError =
                                JsonParser.moshi
                                    .adapter(UserError::class.java)
                                    .fromJson(responseText ?: "{}")
                            NetworkResult.failure(NetworkError.HttpError(serverResponse.code, userError))
                        } catch (e: IOException) {
                            NetworkResult.failure(NetworkError.JsonError(e))
                        } catch (e: JsonDataException) {
                            NetworkResult.failure(NetworkError.JsonError(e))
                        }
                } catch (e: IOException) {
                    NetworkResult.failure(NetworkError.GenericError(e))
                }
            } else {
                NetworkResult.failure(NetworkError.noConnection())
            }

        // As with the POST, a null parsed value or a failure counts as 0 notes, which stops the
        // PUT loop in pushAll.
        val responses =
            if (result.isSuccess) {
                result.value?.let { notesUpdateResponse ->
                    logDebug { "PUT response: $notesUpdateResponse" }
                    logDebug { "Successfully updated notes: ${notesUpdateResponse.notes.size}" }
                    noteDao.recordPushedNotes(notesUpdateResponse.notes)
                    notesUpdateResponse.notes.size
                } ?: 0
            } else {
                0
            }

        result.doOnError { error ->
            logWarning { "Failed to update notes: ${error.message}" }
            logThrowable(error)
        }

        return responses
    }

    /**
     * Removes duplicate server ids before deleting and returns whatever deleteNotes returns. An
     * empty input skips the DAO call and yields an empty list.
     */
    fun deleteByServerIds(ids: List<Int>): List<String> {
        val mirrorIds = mutableListOf<String>()
        if (ids.isNotEmpty()) {
            mirrorIds += noteDao.deleteNotes(ids.toSet().toList(), true)
        }
        return mirrorIds
    }

    /**
     * Pulls every note from timestamp 0.0 by following metadata.next and returns the summed page
     * counts. It stops on the first failed page, an empty page or a page without next.
     */
    suspend fun fetchAllNotes(): Int =
        withIo {
            var res = 0
            val startValue = 0.0

            var latestDate = fetchNotesAfter(startValue)

            while (latestDate != null) {
                if (latestDate.count == 0) break
                res += latestDate.count
                // A short pause between pages. delay suspends the coroutine and does not block the
                // IO thread.
                delay(30)
                latestDate.maxSyncedAt?.let {
                    // Saving after each page means that if a later page fails, the next
                    // incremental pull resumes after the last page that was saved.
                    stats.setTimestamp("notes_pulled", it.toDouble())
                }
                latestDate = latestDate.metadata?.next?.let {
                    fetchNotesAfter(it)
                }
            }

            res
        }

    /**
     * Returns at once. The pull runs in GlobalScope, so it is not cancelled with any caller, and
     * nothing happens without a logged-in user.
     */
    fun fetchNewNotes() {
        if (UserStore.getInstance().user == null) {
            logWarning { "user not logged in. No sync." }
            return
        }

        GlobalScope.launch {
            fetchNotes()
        }
    }

    /**
     * Pulls one page, then calls itself for the next. With no argument it resumes from the stored
     * "notes_pulled" timestamp.
     */
    private suspend fun fetchNotes(timestamp: Double? = null) {
        val ts = timestamp ?: stats.getTimestamp("notes_pulled")
        withIo {
            fetchNotesAfter(ts)
        }?.let { getResult ->
            delay(800)
            // The "notes_synced" result is posted on the main thread and only for a non-empty
            // page. Listeners get one post for each page.
            runMain {
                if (getResult.count > 0) {
                    ResultBus.defaultBus().postResult(
                        "notes_synced",
                        getResult.count.wrap(),
                    )
                }
            }
            getResult.maxSyncedAt?.let {
                stats.setTimestamp("notes_pulled", it.toDouble())
            }
            getResult.metadata?.next?.let { latestDate ->
                logDebug { "There are more notes. We are fetching again." }
                // Each further page is a nested suspend call, so the chain continues until a page
                // lacks next or a fetch fails.
                fetchNotes(latestDate.toDouble())
            }
        }
    }

    /**
     * Runs POST rounds until one returns 0, up to 20 rounds, then PUT rounds under the same rule,
     * up to 10. It waits 200 ms after each round and returns the total. For example, POST rounds
     * returning 50, 50, 12 and 0 give 4 rounds and insertCount 112.
     */
    suspend fun pushAll(): Int =
        withIo {
            var i = 0

            var insertCount = 0
            do {
                val postCount = pushNewNotes()
                insertCount += postCount
                delay(200)
                i++
            } while (postCount != 0 && i < 20)
            if (i >= 20) {
                logWarning { "Create Note loop count >= 20. Break" }
            }

            var k = 0

            var updateCount = 0
            do {
                val putCount = putUpdatedNotes()
                updateCount += putCount
                delay(200)
                k++
            } while (putCount != 0 && k < 10)
            if (k >= 10) {
                logWarning { "Create Note loop count >= 10. Break" }
            }

            insertCount + updateCount
        }

    /**
     * Applies pulled notes to the database. It returns the notes that upsertSyncedNote accepted,
     * together with the mirror ids that deleteByServerIds returned.
     */
    fun mapAndSaveNotes(
        notes: List<GetNote>,
        tagHelper: TagNameLookup,
        boardListHelper: BoardListNameLookup,
        deleted: List<Int>?,
    ): SyncResult<Note> {
        val toBeDeleted = mutableListOf<Int>()

        val notSynced =
            notes.mapNotNull { note ->
                if (note.note.isDeleted == 1) {
                    // A note flagged deleted is never upserted. Its server id is queued for
                    // deletion, and a deleted note without a server id is just skipped.
                    note.note.serverId?.let {
                        toBeDeleted += it.toInt()
                    }
                    return@mapNotNull null
                }
                // The checklist is saved before the note, so the note can be stored with the
                // checklist's local mirror id.
                val checklistMirrorId =
                    note.checklist?.let {
                        it.toDbModel()
                    }?.let { clItem ->
                        syncClock.saveChecklist(clItem)
                    }
                // A board-list id that the lookup cannot name leaves the note without a list
                // instead of failing.
                val noteList =
                    note.boardList?.let { boardListOrder ->
                        boardListHelper.boardName(boardListOrder.id)?.let {
                            NoteBoardList(it, boardListOrder.order.toFloat())
                        }
                    }
                // A false result leaves the note out of the returned list, though it still counts
                // in the page count of saveFetchedResponse.
                if (noteDao.upsertSyncedNote(
                        note.note,
                        tagHelper.tagNames(note.tagIds),
                        note.reminder(),
                        checklistMirrorId,
                        noteList,
                    )
                ) {
                    note.note
                } else {
                    null
                }
            }

        if (deleted != null) {
            // The server's deleted ids are merged with the ids of flagged notes. An id present in
            // both places is deduplicated in deleteByServerIds.
            deleted.orNullIfEmpty()?.let { toBeDeleted.addAll(it) }
        }

        val mirrorIds = deleteByServerIds(toBeDeleted)

        return SyncResult(notSynced, mirrorIds)
    }
}
