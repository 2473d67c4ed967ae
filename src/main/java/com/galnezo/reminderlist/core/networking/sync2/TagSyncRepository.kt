/*
 * Two-way tag sync with a server: syncTags posts locally new tags and puts changed tags to /tags,
 * waits 1.2 seconds, then pulls tags newer than a stored "tags_pulled" timestamp and writes them
 * into the local database. Pushed tags are marked synced from the server's response. Pulled tags
 * are split into upserts and deletions by their isDeleted flag. The network methods block, so they
 * run under runIo, and the one shared instance keeps its timestamp in the store given to the
 * private constructor.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.networking.DefaultUrlProvider
import com.galnezo.reminderlist.core.networking.ErrorLogger
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.doOnSuccess
import com.galnezo.reminderlist.core.networking.execute
import com.galnezo.reminderlist.core.networking.model.TagUpdateRequest
import com.galnezo.reminderlist.core.networking.model.TagUpdateResponse
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request

class TagSyncRepository private constructor(
    private val store: SyncTimestampStore,
) : SyncJob {

    /**
     * Does nothing when no user is logged in. Otherwise it launches a coroutine on GlobalScope, so
     * the caller returns at once, and posts "tags_synced" on the main thread only when the pull
     * changed at least one tag.
     */
    override fun syncTags() {
        val user = UserStore.getInstance().user

        if (user == null) {
            logInfo { "user not logged in. No sync." }
            return
        }

        GlobalScope.launch {
            runIo {
                // The push finishes before the pull starts, so tags created or changed locally are
                // sent before server tags are written into the database.
                pushTags()
                delay(1200)
                val count = fetchNextPage()
                runMain {
                    if (count > 0) ResultBus.defaultBus().postResult("tags_synced", count.wrap())
                }
            }
        }
    }

    /**
     * Fetch tags from server.
     */
    suspend fun fetchAll(): Int {
        // Starts from 0.0 instead of the stored timestamp and returns only the count; a failed
        // request yields 0 and is not reported to the caller.
        return runIo { requestTagsAfter(0.0).first }
    }

    private fun fetchNextPage(): Int {
        val after = store.getTimestamp("tags_pulled")
        val (count, failed) = requestTagsAfter(after)
        // The stored timestamp is removed only when the request succeeded; after a failure it is
        // kept for the next call.
        if (!failed) {
            store.removeTimestamp("tags_pulled")
        }
        return count
    }

    /**
     * Post new and changed tags to server.
     * Perform a network call.
     */
    suspend fun pushTags() {
        runIo {
            createRemoteTags()
            updateRemoteTags()
        }
    }

    /**
     * Perform a network call.
     * Blocking call, do not call from the main UI thread.
     */
    private fun createRemoteTags() {
        val tagDao = ReflogApp.getAppDatabase().tagDao()
        // Only tags the DAO reports as new are posted here; changed tags go through
        // updateRemoteTags with PUT.
        val tags = tagDao.getNewTags()
        if (tags.isEmpty()) {
            logDebug { "Tags are empty. Nothing to push." }
            return
        }
        logDebug { "Create new tags: ${tags.size}" }

        val updateRequest = TagUpdateRequest(tags)
        val httpRequest = RequestFactory.newRequest("/tags").apply {
            headers(buildHeaders(useAuth = true))
            post(RequestFactory.toRequestBody(updateRequest))
        }.build()

        val result = HttpClientProvider.getAuthClient().execute<TagUpdateResponse>(httpRequest)

        // Errors go to ErrorLogger for this path and are also logged again below, so a failure is
        // reported through both.
        result.doOnError(ErrorLogger("/tags"))

        result.doOnSuccess { response ->
            logDebug { "Successfully created new tags: ${response.tags.size}" }
            // Uses the tags returned in the response rather than the list that was sent.
            tagDao.markSynced(response.tags)

        }

        result.doOnError { error ->
            logInfo { "Failed to push tags: ${error.message}" }
            logThrowable(error)
        }
    }

    /**
     * Perform a blocking network call.
     */
    private fun updateRemoteTags() {
        val tagDao = ReflogApp.getAppDatabase().tagDao()
        val tags = tagDao.getChangedTags()
        if (tags.isEmpty()) {
            logDebug { "Tags are empty. Nothing to update." }
            return
        }
        logDebug { "Update tags: ${tags.size}" }

        val updateRequest = TagUpdateRequest(tags)
        val httpRequest = RequestFactory.newRequest("/tags").apply {
            put(RequestFactory.toRequestBody(updateRequest))
            headers(buildHeaders(useAuth = true))
        }.build()

        val result = HttpClientProvider.getAuthClient().execute<TagUpdateResponse>(httpRequest)

        result.doOnSuccess { response ->
            logDebug { "Successfully updated tags: ${response.tags.size}" }
            // Per-tag errors in the response are only logged; markSynced still receives only
            // response.tags.
            logDebug { "Update errors: ${response.errors}" }
            tagDao.markSynced(response.tags)
        }

        result.doOnError { error ->
            logInfo { "Failed to update tags: ${error.message}" }
            logThrowable(error)
        }
    }

    /**
     * @param tags from the server.
     * @return number of tags changed in the DB
     */
    fun saveTags(tags: List<Tag>): Int {
        // Tags with isDeleted 0 are upserted and tags with 1 are deleted by serverId; any other
        // value is skipped. For example, take two live tags and one deleted tag with serverId 7:
        // if syncTags reports 2 changed and deleteTags returns one entry, the result is 3.
        val changedTags = tags.filter { tag -> tag.isDeleted == 0 }
        val (_, changed) = DbTagRepository.getInstance().syncTags(changedTags)

        // mapNotNull drops deleted tags that have no serverId, since only server ids are passed to
        // the delete.
        val deletedIds = tags.filter { tag -> tag.isDeleted == 1 }
            .mapNotNull { tag -> tag.serverId }

        return if (deletedIds.isNotEmpty()) {
            val deletedCount = findTagsByIds(deletedIds).size
            changed + deletedCount
        } else {
            changed
        }
    }

    /**
     * Delete tags from DB.
     */
    fun findTagsByIds(ids: List<Int>): List<String> {
        // Despite the name, this removes rows; saveTags uses only the size of the returned list as
        // the deleted count.
        return DbTagRepository.getInstance().deleteTags(ids)
    }

    /**
     * Perform a blocking network call.
     * @return count, whether the request failed
     */
    private fun requestTagsAfter(after: Double): Pair<Int, Boolean> {
        // Both vars are set from inside the result callbacks; on failure count stays 0 and error
        // becomes true.
        var error = false
        var count = 0
        // The value is the Double's string form, so 0.0 gives the query after=0.0.
        val params = arrayOf("after" to "$after")
        // base url + path + query string ("?" before the first parameter, "&" before the rest)
        val url = StringBuilder(DefaultUrlProvider.getInstance().getBaseUrl()).apply {
            append("/tags")
            var separator = "?"
            for ((name, value) in params) {
                append("$separator$name=$value")
                separator = "&"
            }
        }.toString()
        val httpRequest = Request.Builder().apply {
            url(url)
            get()
            headers(buildHeaders(useAuth = true))
        }.build()
        val result = HttpClientProvider.getAuthClient().execute<TagUpdateResponse>(httpRequest)

        result.doOnError { ex ->
            error = true
            logInfo { "Failed to get tags: ${ex.message}" }
            logThrowable(ex)
        }

        result.doOnSuccess { response ->
            logDebug { "Tags fetched: ${response.tags.size}" }
            count = saveTags(response.tags)
        }

        return Pair(count, error)
    }

    companion object {
        /**
         * lazy creates the single instance on first access, synchronized by default, wired to
         * SyncLogStore.instance; the private constructor leaves this as the only way to get one.
         */
        val instance: TagSyncRepository by lazy { TagSyncRepository(SyncLogStore.instance) }
    }
}
