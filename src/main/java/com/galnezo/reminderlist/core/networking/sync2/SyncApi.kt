/*
 * Talks to the sync server and hands each downloaded payload to per-domain sync objects. poll and
 * fullSync both pass their decoded PollingGetResponse through toSyncResult, which works through
 * board lists, tags, notes, repeating tasks, reminders and bookmarks in that order and packs part
 * of the outcome into a PollingResult. fetchPolledIds GETs an id listing from /full_sync,
 * buildFullSyncRequest turns that listing into a FullSyncRequest, and fullSync POSTs that body
 * back to /full_sync. Each network call becomes a no-connection failure without sending when
 * offline, and returns null on failure. poll also stores a timestamp in SyncLogStore under
 * "sync_poll_called".
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.ErrorLogger
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.NetworkConnectivity
import com.galnezo.reminderlist.core.networking.NetworkError
import com.galnezo.reminderlist.core.networking.NetworkResult
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.execute
import com.galnezo.reminderlist.core.networking.getOrNull
import com.galnezo.reminderlist.core.networking.model.BoardListNameLookup
import com.galnezo.reminderlist.core.networking.model.FullSyncRequest
import com.galnezo.reminderlist.core.networking.model.PolledIdsResponse
import com.galnezo.reminderlist.core.networking.model.PollingGetResponse
import com.galnezo.reminderlist.core.networking.model.PollingResult
import com.galnezo.reminderlist.core.networking.model.TagNameLookup
import com.galnezo.reminderlist.core.networking.model.deleted
import com.galnezo.reminderlist.core.networking.model.ids
import com.galnezo.reminderlist.core.networking.sync.PolledIdFilter
import com.galnezo.reminderlist.util.formatTimestamp
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable

object SyncApi {

    // 서버가 내려준 DTO 목록에서 가장 큰 syncedAt 값을 찾는 유틸
    private fun computeLatestSyncedAt(pollingResponse: PollingGetResponse): Double? {
        // listOfNotNull drops sections that are absent or have no syncedAt values, so notes with
        // 10.5 and 12.0 plus no reminders gives [12.0, ...] from the remaining sections.
        val timestamps = listOfNotNull(
            pollingResponse.notes?.notes?.mapNotNull { it.note.syncedAt }?.maxOrNull(),
            pollingResponse.reminders?.reminders?.mapNotNull { it.reminder.syncedAt }?.maxOrNull(),
            pollingResponse.repeatingTasks?.tasks?.mapNotNull { it.task.syncedAt }?.maxOrNull(),
            pollingResponse.bookmarks?.bookmarks?.mapNotNull { it.item.syncedAt }?.maxOrNull()
        )
        // Null only when no section yields a syncedAt, which poll replaces with finalCreatedAt.
        return timestamps.maxOrNull()
    }

    /**
     * Each section is handled only when present in the response; absent sections are skipped
     * without error.
     */
    private fun toSyncResult(response: PollingGetResponse): PollingResult {
        // 서버가 돌려준 원본 응답을 각 도메인 저장소로 위임해 영속화한다.
        val boardListResult = response.boardLists?.let {
            NetworkSyncBoard.instance.toResult(it.boardLists, it.ids)
        }

        // Counts as 0 when the response has no tags section.
        val localTags = response.tags?.let { TagSyncRepository.instance.saveTags(it) } ?: 0

        // The lookups are built once here because the note, repeating task, reminder and bookmark
        // calls below all take them; TagNameLookup reads the whole response, BoardListNameLookup
        // only the board list section.
        val tagLookup = TagNameLookup(response)
        val boardLookup = BoardListNameLookup(response.boardLists)

        val noteResult = response.notes?.let {
            NetworkSyncNotes.instance().mapAndSaveNotes(
                notes = it.notes,
                tagHelper = tagLookup,
                boardListHelper = boardLookup,
                deleted = it.noteIds
            )
        }


        // The outcomes of the repeating task, reminder and bookmark calls are not kept, so
        // PollingResult carries only status, tag count, note result and board list result.
        response.repeatingTasks?.let {
            val repeatingTaskService = NetworkSyncRepeatingTasks.instance
            repeatingTaskService.saveFetchedTasks(
                tasks = it.tasks,
                tagHelper = tagLookup,
                boardHelper = boardLookup,
                deletedIds = it.notesLookup
            )
        }

        response.reminders?.let {
            ReminderSync.getInstance().saveReminders(
                reminders = it.reminders,
                tagLookup = tagLookup,
                noteLookup = it.noteLookup
            )
        }

        response.bookmarks?.let {
            NetworkBookmarkSync.getInstance()
                .applyFetchedBookmarks(
                    items = it.bookmarks,
                    tagHelper = tagLookup,
                    deleted = it.sessionNoteIds
                )
        }
        logDebug { "polling response - $response" }
        return PollingResult(
            response.status,
            localTags,
            noteResult,
            boardListResult
        )
    }

    /**
     * Returns null when offline or when the request fails; otherwise the decoded response goes
     * through toSyncResult.
     */
    fun fullSync(body: FullSyncRequest): PollingResult? {
        val request = RequestFactory.newRequest("/full_sync")
            .headers(buildHeaders(true))
            .post(RequestFactory.toRequestBody(body))
            .build()

        // The connectivity check happens before executing, so an offline device builds a failure
        // result instead of attempting the call.
        val response: NetworkResult<PollingGetResponse> = if (NetworkConnectivity.isConnected()) {
            HttpClientProvider.getAuthClient().execute(request)
        } else {
            NetworkResult.failure(NetworkError.noConnection())
        }
        // Two error handlers are registered on the same result: one tagged with the endpoint path,
        // one that logs the message and throwable.
        response.doOnError(ErrorLogger("/full_sync"))
        response.doOnError {
            logInfo { "Failed to full sync: ${it.message}" }
            logThrowable(it)
        }
        // getOrNull yields null on failure, so toSyncResult runs only for a successful response.
        return response.getOrNull()?.let {
            toSyncResult(it)
        }
    }

    /**
     * Uses GET on the same /full_sync path that fullSync POSTs to, sending the formatted "after"
     * timestamp as a query parameter.
     */
    fun fetchPolledIds(after: Double): PolledIdsResponse? {
        logDebug { "start full sync: ${after.formatTimestamp()}" }
        val request = RequestFactory.get(
            "/full_sync",
            "after" to after.formatTimestamp(),
            headers = buildHeaders(true)
        )
        val response: NetworkResult<PolledIdsResponse> = if (NetworkConnectivity.isConnected()) {
            HttpClientProvider.getAuthClient().execute(request)
        } else {
            NetworkResult.failure(NetworkError.noConnection())
        }
        return response.getOrNull()
    }

    fun poll(after: Double, finalCreatedAt: Double): PollingResult? {
        logDebug { "start polling: ${after.formatTimestamp()}" }
        val request = RequestFactory.get(
            "/polling",
            "after" to after.formatTimestamp(),
            headers = buildHeaders(true)
        )
        val response: NetworkResult<PollingGetResponse> = if (NetworkConnectivity.isConnected()) {
            HttpClientProvider.getAuthClient().execute(request)
        } else {
            NetworkResult.failure(NetworkError.noConnection())
        }
        // A success whose value is null also ends as a null result, and no timestamp is stored
        // then.
        val result = if (response.isSuccess) {
            response.value?.let {
                val pollingResult = toSyncResult(it)
                // Example: if the newest syncedAt across sections is 250.5, 250.501 is stored;
                // with no syncedAt values, finalCreatedAt + 0.001 is stored instead.
                val latest = computeLatestSyncedAt(it) ?: finalCreatedAt
                val responseTimestamp = latest + 0.001
                SyncLogStore.instance.setTimestamp(
                    "sync_poll_called",
                    responseTimestamp
                )
                pollingResult
            }
        } else null
        // Logging runs after the result is computed, so it has no effect on the returned value.
        response.doOnError {
            logInfo { "Failed to poll: ${it.message}" }
            logThrowable(it)
        }
        return result
    }

    /**
     * Each section present in polledIds first has its deleted ids passed to that domain's sync
     * object, then fills its field of the request with the ids PolledIdFilter reports missing.
     */
    fun buildFullSyncRequest(polledIds: PolledIdsResponse): FullSyncRequest {
        // FullSyncRequest is treated as immutable and rebuilt with copy per section; fields for
        // absent sections keep their defaults.
        var fullSyncRequest = FullSyncRequest()
        val filter = PolledIdFilter()
        polledIds.notes?.let {
            NetworkSyncNotes.instance().deleteByServerIds(it.deleted().ids())
            fullSyncRequest = fullSyncRequest.copy(note = filter.findMissingIds("note", it))
        }
        polledIds.tags?.let {
            TagSyncRepository.instance.findTagsByIds(it.deleted().ids())
            fullSyncRequest = fullSyncRequest.copy(tag = filter.findMissingIds("tags", it))
        }
        polledIds.bookmarks?.let {
            NetworkBookmarkSync.getInstance().resolveServerIds(it.deleted().ids())
            fullSyncRequest = fullSyncRequest.copy(bookmark = filter.findMissingIds("bookmark", it))
        }
        polledIds.reminders?.let {
            ReminderSync.getInstance().toUuids(it.deleted().ids())
            fullSyncRequest = fullSyncRequest.copy(reminder = filter.findMissingIds("reminder", it))
        }
        polledIds.repeatingTasks?.let {
            NetworkSyncRepeatingTasks.instance.resolveLocalIds(it.deleted().ids())
            fullSyncRequest = fullSyncRequest.copy(repeatingTask = filter.findMissingIds("repeating_task", it))
        }
        polledIds.boardLists?.let {
            NetworkSyncBoard.instance.toIdStrings(it.deleted().ids())
            // Each section passes its own key string to findMissingIds, such as "board_list" here
            // and "tags" for tags.
            fullSyncRequest = fullSyncRequest.copy(boardList = filter.findMissingIds("board_list", it))
        }
        return fullSyncRequest
    }
}
