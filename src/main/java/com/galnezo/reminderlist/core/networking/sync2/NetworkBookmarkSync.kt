/*
 * Synchronizes bookmarks between the local database and the server's /templates endpoint. sync()
 * starts a GlobalScope coroutine that pushes through SyncChecklists, then POSTs new bookmarks and
 * PUTs changed ones, then pulls the full list with a GET and stores it. On the main thread it
 * posts a "bookmarks_synced" result when the pull counted anything. Both pushes filter through
 * buildUpdateBookmarks, which drops bookmarks whose tags or checklist lack server ids, and both
 * pass the returned server ids to importPushedBookmarks. The pull is skipped while the
 * "bookmarks_pulled" timestamp is under 300 seconds old, and the companion object builds one
 * shared instance lazily.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.bookmark.mapping.BookmarkMapper
import com.galnezo.reminderlist.core.db.repository.BookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbBookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.networking.DefaultUrlProvider
import com.galnezo.reminderlist.core.networking.ErrorLogger
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.execute
import com.galnezo.reminderlist.core.networking.getOrNull
import com.galnezo.reminderlist.core.networking.model.BookmarkGetResponse
import com.galnezo.reminderlist.core.networking.model.BookmarkUpdateRequest
import com.galnezo.reminderlist.core.networking.model.BookmarkUpdateResponse
import com.galnezo.reminderlist.core.networking.model.GetBookmark
import com.galnezo.reminderlist.core.networking.model.TagNameLookup
import com.galnezo.reminderlist.core.networking.model.UpdateBookmark
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain
import com.galnezo.reminderlist.util.trimTo
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * The private constructor and the companion's lazy INSTANCE make getInstance() the only way to get
 * this object, so every caller shares the same repositories and timestamp store.
 */
class NetworkBookmarkSync private constructor(
    private val bookmarkDao: BookmarkRepository,
    pref: SyncTimestampStore
) : ApiClient {

    /**
     * Used only by buildUpdateBookmarks to look up each bookmark's checklist row and its server
     * id.
     */
    private val checklistDao = ReflogApp.getAppDatabase().checklistDao()

    /**
     * Holds the "bookmarks_pulled" value that is read before each pull.
     */
    private val prefs = pref

    /**
     * Holds SyncChecklists.get(); sync() calls its push() before any bookmark is pushed.
     */
    private val tagRepo = SyncChecklists.get()

    /**
     * Receives the tag list from a pull response through syncTags before any fetched bookmark is
     * saved.
     */
    private val tagLinkDao = DbTagRepository.getInstance()

    /**
     * Saves checklists embedded in fetched bookmarks; the saved result is passed on to
     * saveBookmarkWithTags.
     */
    private val tagConverter = DbChecklistRepository.getInstance()

    /**
     * Checklist rows are fetched once for the whole batch and keyed by entityId, which is matched
     * against each bookmark id. An item with tags [serverId 5, null] is dropped, while an item
     * with no checklist row at all is kept with checklistServerId null.
     */
    private fun buildUpdateBookmarks(items: List<BookmarkItem>): List<UpdateBookmark> {
        val ids = items.map { it.id }
        val serverIds = checklistDao.findChecklistIds(ids).associateBy { it.entityId }

        return items.mapNotNull { item ->
            // Skip bookmarks with tags that are not on the server yet.
            if (!item.tags.all { it.serverId != null }) return@mapNotNull null

            // Skip bookmarks whose checklist has no server id yet.
            val checklistIds = serverIds[item.id]
            if (checklistIds != null && checklistIds.serverId == null) return@mapNotNull null

            val out = BookmarkMapper.toEntity(item)
            // After the filter above, every tag has a serverId, so mapNotNull keeps all of them;
            // an empty tag list passes all() and yields an empty tagIds.
            val tagIds = item.tags.mapNotNull { it.serverId }
            UpdateBookmark(
                out,
                tagIds,
                checklistServerId = serverIds[item.id]?.serverId
            )
        }
    }

    /**
     * Returns at once and does the work later on GlobalScope, so callers cannot await it; the
     * order is fixed as SyncChecklists push, bookmark push, then pull.
     */
    override fun sync() {
        if (UserStore.getInstance().user == null) {
            logInfo { "user not logged in. No sync." }
            return
        }

        GlobalScope.launch {
            runIo {
                logDebug { "SyncChecklists called from SyncBookmarks." }
                tagRepo.push()
                push()
                val count = pullBookmarks()
                delay(1000)
                runMain {
                    // The result is posted only after the one-second delay and only when count is
                    // above zero, so a throttled, failed or empty pull posts nothing.
                    if (count > 0) {
                        ResultBus.defaultBus().postResult("bookmarks_synced", count.wrap())
                    }
                }
            }
        }
    }

    /**
     * Passes the deduplicated ids to getIdsForTags with true, so removed [3, 3, 7] reaches the
     * lookup as [3, 7]; applyFetchedBookmarks uses only the size of the returned list.
     */
    fun resolveServerIds(ids: List<Int>): List<String> {
        return bookmarkDao.getIdsForTags(ids.distinct(), true)
    }


    /**
     * Performs a real pull, writing to the database, and returns its count, which is 0 when the
     * 300-second throttle applies.
     */
    override suspend fun getAllCount(): Int {
        return runIo { pullBookmarks() }
    }

    /**
     * For example, take four items, one flagged isDeleted with serverId 9 and three saved, two of
     * which return true, plus a deleted list of [9, 12]. The count is 2 and removed becomes [9, 9,
     * 12], so getIdsForTags sees [9, 12]; if it returns two strings, the method returns 4.
     */
    fun applyFetchedBookmarks(
        items: List<GetBookmark>,
        tagHelper: TagNameLookup,
        deleted: List<Int>?
    ): Int {
        val removed = mutableListOf<Int>()

        val count = items.count { data ->
            if (data.item.isDeleted == 1) {
                data.item.serverId?.let { removed.add(it.toInt()) }
            } else {
                // A checklist whose toDbModel() is null is not saved, and the bookmark is then
                // stored with a null checklist.
                val checklist = data.checklist?.let { c ->
                    c.toDbModel()?.let { tagConverter.saveChecklist(it) }
                }

                return@count bookmarkDao.saveBookmarkWithTags(
                    BookmarkMapper.toModel(data.item),
                    tagHelper.tagNames(data.tags),
                    checklist
                )
            }
            return@count false
        }
        // A null or empty deleted list from the server adds nothing to removed.
        val ids = deleted?.orNullIfEmpty()
        ids?.let { removed.addAll(ids) }

        // When nothing was removed, the lookup is skipped and the plain saved count is returned.
        val toRemove =
            if (removed.isNotEmpty()) count + this.resolveServerIds(removed).size else count

        return toRemove
    }

    /**
     * Creates are sent before updates within the same IO block.
     */
    override suspend fun push() {
        runIo {
            pushCreates()
            pushUpdates()
        }
    }

    /**
     * Sends changed bookmarks to the server.
     */
    private fun pushUpdates() {
        // getForNote(100) supplies the changed rows, and the same buildUpdateBookmarks filter used
        // for creates applies to them.
        val items = bookmarkDao.getForNote(100)
        if (items.isEmpty()) {
            logDebug { "Bookmarks are empty. Nothing to push." }
            return
        }

        val updates = buildUpdateBookmarks(items)
        if (updates.isEmpty()) {
            logDebug { "No bookmarks can be updated." }
            return
        }

        // The payload goes through trimTo(50) and is sent as a PUT with authenticated headers,
        // unlike the POST used for creates.
        val request = BookmarkUpdateRequest(updates.trimTo(50))
        val builder = RequestFactory.newRequest("/templates")
        builder.put(RequestFactory.toRequestBody(request))
        builder.headers(buildHeaders(true))

        val result = HttpClientProvider.getAuthClient().execute<BookmarkUpdateResponse>(builder.build())
        // A successful call with a null body imports nothing and writes no success log.
        if (result.isSuccess) {
            val value = result.getOrNull()
            if (value != null) {
                logDebug { "Successfully updated bookmarks: ${value.serverIds.size}" }
                bookmarkDao.importPushedBookmarks(value.serverIds)
            }
        }
        result.doOnError {
            logInfo { "Failed to updated bookmarks: ${it.message}" }
            logThrowable(it)
        }
    }

    /**
     * Sends new bookmarks to the server.
     */
    private fun pushCreates() {
        // getForReminder(100) supplies the rows to create; the rest mirrors pushUpdates apart from
        // the POST and the extra ErrorLogger.
        val items = bookmarkDao.getForReminder(100)
        if (items.isEmpty()) {
            logDebug { "Bookmarks are empty. Nothing to push." }
            return
        }

        val updates = buildUpdateBookmarks(items)
        if (updates.isEmpty()) {
            logDebug { "No bookmarks can be pushed." }
            return
        }

        val request = BookmarkUpdateRequest(updates.trimTo(50))

        val builder = RequestFactory.newRequest("/templates")
        builder.headers(buildHeaders(true))
        builder.post(RequestFactory.toRequestBody(request))

        val result = HttpClientProvider.getAuthClient().execute<BookmarkUpdateResponse>(builder.build())
        // Two error handlers are attached, ErrorLogger tagged with the path and the inline logger
        // below, so a failure is reported by both.
        result.doOnError(ErrorLogger("/templates"))
        if (result.isSuccess) {
            val value = result.getOrNull()
            if (value != null) {
                logDebug { "Successfully created new bookmarks: ${value.serverIds.size}" }
                bookmarkDao.importPushedBookmarks(value.serverIds)
            }
        }
        result.doOnError {
            logInfo { "Failed to push bookmarks: ${it.message}" }
            logThrowable(it)
        }
    }

    /**
     * Fetches all bookmarks, unless they were fetched less than 300 seconds ago.
     */
    private fun pullBookmarks(): Int {
        // The throttle compares epoch seconds: a stored 1000 and a current 1200 give 200, which is
        // under 300, so nothing is fetched.
        val timestamp = prefs.getTimestamp("bookmarks_pulled")

        // When the stored "bookmarks_pulled" value is less than 300 behind ZonedDateTime.now().toEpochSecond(), no request
        // is made and 0 is returned. Callers see that the same as an empty pull.
        if (ZonedDateTime.now().toEpochSecond() - timestamp < 300) {
            logInfo { "Bookmarks were fetched less than 300 seconds ago. Not fetching again." }
            return 0
        }

        // Builds the GET with okhttp's Request.Builder and DefaultUrlProvider's base URL instead
        // of RequestFactory, using the same auth headers as the pushes.
        val url = DefaultUrlProvider.getInstance().getBaseUrl() + "/templates"
        val builder = Request.Builder()
        builder.url(url)
        builder.get()
        builder.headers(buildHeaders(true))
        val result = HttpClientProvider.getAuthClient().execute<BookmarkGetResponse>(builder.build())

        var count = 0
        if (result.isSuccess) {
            val value = result.getOrNull()
            if (value != null) {
                // Tags in the response are stored before any bookmark, and TagNameLookup is built
                // from the same response to resolve each item's tag names.
                value.tags?.let {
                    tagLinkDao.syncTags(it)
                }
                val tagHelper = TagNameLookup(value)

                count = applyFetchedBookmarks(value.items, tagHelper, value.serverIds)
                logDebug { "Bookmarks fetched: ${value.items.size}" }

                // Reached only after a successful, non-null response has been applied; failures
                // and null bodies leave the stored timestamp as it was.
                prefs.removeTimestamp("bookmarks_pulled")
            }
        }
        result.doOnError {
            logInfo { "Failed to get bookmarks: ${it.message}" }
            logThrowable(it)
        }
        // count stays 0 for failures and null bodies as well as for throttled calls.
        return count
    }

    companion object {

        /**
         * by lazy is synchronized by default, so concurrent first calls still build a single
         * instance wired to DbBookmarkRepository and SyncLogStore.
         */
        private val INSTANCE: NetworkBookmarkSync by lazy {
            NetworkBookmarkSync(
                bookmarkDao = DbBookmarkRepository.getInstance(),
                pref = SyncLogStore.instance
            )
        }

        fun getInstance(): NetworkBookmarkSync {
            return INSTANCE
        }
    }
}
