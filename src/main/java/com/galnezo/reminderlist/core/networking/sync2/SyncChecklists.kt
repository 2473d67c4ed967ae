/*
 * Sends locally stored checklists to the server in batches and saves what the server returns to
 * the local repository. One lazily created instance wraps the repository. push first sends a POST
 * of the checklists from listChecklistsByType and then a PUT of the checklists from
 * listChecklistsByFlag, and returns how many checklists the two responses held together. pushAll
 * calls push again and again until a round returns zero or ten rounds have run. Each request is
 * trimmed with trimTo(50), failures are logged, and successful responses go through
 * savePushedChecklists.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.networking.ErrorLogger
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.doOnSuccess
import com.galnezo.reminderlist.core.networking.execute
import com.galnezo.reminderlist.core.networking.model.UpdateChecklistRequest
import com.galnezo.reminderlist.core.networking.model.UpdateChecklistResponse
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.trimTo
import kotlinx.coroutines.delay

class SyncChecklists private constructor(
    private val dao: ChecklistRepository
) {

    companion object {

        /**
         * Kotlin's lazy is synchronized by default, so the repository instance is fetched once, on
         * the first call to get().
         */
        private val instance: SyncChecklists by lazy {
            SyncChecklists(DbChecklistRepository.getInstance())
        }

        fun get(): SyncChecklists = instance
    }

    /**
     * The left operand is evaluated first, so the POST finishes before the PUT starts.
     */
    suspend fun push(): Int = runIo { pushChecklists() + syncChecklists() }

    /**
     * Returns the running total across rounds. For example, rounds returning 50, 12 and 0 stop
     * after three rounds and return 62.
     */
    suspend fun pushAll(): Int {
        var updated = 0
        var hasUpdates: Boolean
        var index = 0

        // Keep pushing while the server accepts checklists, at most 10 rounds
        do {
            logDebug { "SyncChecklists called from SyncChecklists - pushAll()." }
            val total = push()
            updated += total
            // A round that fails or has nothing to send returns 0, which ends the loop.
            hasUpdates = (total != 0)
            // The pause also runs after the last round, before the method returns.
            delay(400)
            index++
        } while (index < 10 && hasUpdates)

        if (index >= 10) {
            logInfo { "Keep Pushing - Already reached 10 iterations. break here" }
        }

        return updated
    }

    private fun pushChecklists(): Int {
        val checkLists = dao.listChecklistsByType(100)

        if (checkLists.isEmpty()) {
            logDebug { "Checklists are empty. Nothing to push." }
            return 0
        }
        // The query is given 100, and the mapped list is then passed through trimTo(50) before it
        // is wrapped in the request.
        val updateRequest = checkLists
            .map { it.toUpdateChecklist() }
            .trimTo(50)
            .let { UpdateChecklistRequest(checklists = it) }

        val httpRequest = RequestFactory.newRequest("/checklists").apply {
            headers(buildHeaders(useAuth = true))
            post(RequestFactory.toRequestBody(updateRequest))
        }.build()
        // This stays 0 unless doOnSuccess runs, so a failed request counts as nothing pushed.
        var responseCode = 0
        HttpClientProvider.getAuthClient()
            .execute<UpdateChecklistResponse>(httpRequest)
            .also { nr -> nr.doOnError(ErrorLogger("/checklists")) }
            .doOnSuccess { item ->
                logDebug {
                    "Successfully pushed new checklists: ${item.checklists.size}, " +
                        item.checklists.sumOf { it.lines.size }.toString()
                }
                // The server's returned checklists are saved before the count is set from them.
                dao.savePushedChecklists(item.checklists)
                responseCode = item.checklists.size
            }
            .doOnError{ networkError ->
                logInfo { "Failed to push checklists: ${networkError.message}" }
                logThrowable(networkError)
            }
        return responseCode
    }

    private fun syncChecklists(): Int {
        val list = dao.listChecklistsByFlag(100)
        if (list.isEmpty()) {
            logDebug { "Checklists are empty. Nothing to sync." }
            return 0
        }

        // Counts how often each non-null serverId appears. Rows without a serverId are left out.
        // For example, ids A, A, B and null give {A=2, B=1}.
        val idCounts = list
            .mapNotNull { it.serverId }
            .groupingBy { it }
            .eachCount()

        // Rows with no serverId, or with a serverId that appears once, are always sent. Rows
        // sharing a serverId are sent unless they are deleted. With two rows for A where one is
        // deleted, only the other row is sent.
        val filtered = list.map { checkList ->
            val sid = checkList.serverId
            if (sid == null) {
                checkList.toUpdateChecklist()
            } else {
                // Every non-null sid was counted above, so count here is at least 1.
                val count = idCounts[sid] ?: 0
                when {
                    count > 1 -> {
                        logDebug { "Checklist with duplicate server_id found: $sid" }
                        when {
                            checkList.deleted -> {
                                logDebug { "Checklist with duplicate server_id is actually deleted. Don't sync" }
                                // The null is dropped by the filterNotNull below.
                                return@map null
                            }
                            else -> checkList.toUpdateChecklist()
                        }
                    }

                    else -> checkList.toUpdateChecklist()
                }
            }
        }.filterNotNull()

        // This is reached only when every listed row was a deleted duplicate.
        if (filtered.isEmpty()) {
            logDebug { "Filtered checklists are empty. Nothing to sync." }
            return 0
        }

        val updateRequest = filtered
            .trimTo(50)
            .let { UpdateChecklistRequest(checklists = it) }

        val manualRequest = RequestFactory.newRequest("/checklists").apply {
            put(RequestFactory.toRequestBody(updateRequest))
            headers(buildHeaders(useAuth = true))
        }.build()
        var responseCode = 0

        HttpClientProvider.getAuthClient()
            .execute<UpdateChecklistResponse>(manualRequest)
            .doOnSuccess { item ->
                logDebug {
                    "Successfully synced new checklists: ${item.checklists.size}, " +
                        item.checklists.sumOf { it.lines.size }.toString()
                }
                logDebug { "checklist update response: $item" }
                dao.savePushedChecklists(item.checklists)
                // deleteItems is called only when the response carries pointedItems.
                item.pointedItems?.let { ChecklistFactory.deleteItems(it) }
                // Like the POST path, only a successful response makes this non-zero.
                responseCode = item.checklists.size
            }
            .doOnError{ networkError ->
                logInfo { "Failed to sync checklists: ${networkError.message}" }
                logThrowable(networkError)
            }

        return responseCode
    }
}
