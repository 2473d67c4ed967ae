/*
 * Stores bookmarks through BookmarkDao and enriches each one with tags from TagRepository and
 * checklist metadata from DbChecklistRepository. Reads map entities to BookmarkItem and then
 * attach tags and a checklist. List reads fetch both in one batched call per list, while
 * single-entity mapping looks them up per bookmark. createOrUpdateBookmark saves first so a new
 * bookmark gets its id, then rewrites tag links, then links the checklist. Suspend methods run
 * their work through runIo, and the others run on the caller's thread.
 */
package com.galnezo.reminderlist.core.db.repository

import app.theme.emptyAsNull
import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.bookmark.mapping.BookmarkMapper
import com.galnezo.reminderlist.core.db.dao.BookmarkDao
import com.galnezo.reminderlist.core.db.entity.Bookmark
import com.galnezo.reminderlist.core.db.entity.BookmarkTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.PushedBookmark
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

class DbBookmarkRepository(
    private val bookmarkDao: BookmarkDao,
    private val tagRepository: TagRepository
) : BookmarkRepository {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so getInstance returns one shared instance.
         * create builds a new, separate instance on every call.
         */
        private val holder: DbBookmarkRepository by lazy { create() }

        @JvmStatic
        fun getInstance(): DbBookmarkRepository = holder

        fun create(): DbBookmarkRepository {
            return DbBookmarkRepository(
                bookmarkDao = DatabaseProvider.getDatabase().bookmarkDao(),
                tagRepository = DbTagRepository.getInstance()
            )
        }
    }

    /**
     * Resolved on first use, not when the repository is built.
     */
    private val checklistDao by lazy { DbChecklistRepository.getInstance() }

    override suspend fun loadAll(): List<BookmarkItem> = runIo {
        // Goes through toModel, so each bookmark costs a tag lookup and a checklist lookup of its
        // own.
        bookmarkDao.getAll().map { entity -> toModel(entity) }
    }

    /**
     * Runs on the calling thread and loads full rows only to keep their ids.
     */
    fun getAllIds(): List<String> {
        return bookmarkDao.getAll().map {it.id}
    }

    /**
     * Blocking variant used by loadBookmark. Returns null when no row has this id.
     */
    fun loadBookmarkSync(id: String): BookmarkItem? {
        return bookmarkDao.getById(id)?.let(::toModel)
    }

    override fun getForReminder(reminderId: Int): List<BookmarkItem> {
        return attachTagsToList(BookmarkMapper.toModels(bookmarkDao.getUnpushed(reminderId))).loadChecklists()
    }
    override fun getForNote(noteId: Int): List<BookmarkItem> {
        return attachTagsToList(BookmarkMapper.toModels(bookmarkDao.getPendingUpdates(noteId))).loadChecklists()
    }

    override fun getIdsForTags( ids: List<Int>, orderByCreation: Boolean):List<String>{
        if(ids.isEmpty()) return emptyList()
        return bookmarkDao.getIdsByServerIds(ids).apply { onEach { deleteBookmarkById(it,true) } }
    }

    override suspend fun search(query: String): List<BookmarkItem> = runIo {
        attachTagsToList(BookmarkMapper.toModels(bookmarkDao.search(query))).loadChecklists()
    }

    override suspend fun getForTag(tagId: String): List<BookmarkItem> = runIo {
        attachTagsToList(BookmarkMapper.toModels(bookmarkDao.getByTag(tagId))).loadChecklists()
    }

    override suspend fun createOrUpdateBookmark(
        bookmark: BookmarkItem,
        tagsToAdd: Set<MiniTag>,
        tagsToRemove: Set<MiniTag>
    ): BookmarkItem = runIo {
        // Order matters: tag links and the checklist link need the id that saveBookmark assigns to
        // a new bookmark.
        val persisted = saveBookmark(bookmark)
        val withTags = updateTagLinks(persisted, tagsToAdd, tagsToRemove)
        syncChecklistMetadata(withTags)
        withTags
    }

    override suspend fun deleteBookmark(bookmark: BookmarkItem): Int = runIo {
        // false selects the soft delete in deleteBookmarkById.
        deleteBookmarkById(bookmark.id, false)
    }
    override fun importPushedBookmarks(bookmarks: List<PushedBookmark>) {
        bookmarkDao.updateSynced(bookmarks)
    }

    override suspend fun loadBookmark(id: String): BookmarkItem? = runIo {
        loadBookmarkSync(id)
    }

    override fun saveBookmarkWithTags(
        bookmark: BookmarkItem,
        tagIds: List<String>?,
        checklistGUID: String?
    ): Boolean {
        if( bookmark.id.emptyAsNull()!=null) {
            tagRepository.removeBookmarkTags(bookmark.id)
            // Inserts when no row has this id and updates otherwise, so one call serves both new
            // and existing bookmarks.
            if (bookmarkDao.getById(bookmark.id) == null)
                bookmarkDao.insert(BookmarkMapper.toEntity(bookmark))
            else
                bookmarkDao.update(BookmarkMapper.toEntity(bookmark))
            tagRepository.removeBookmarkTags(bookmark.id)
            if (tagIds != null && tagIds.orNullIfEmpty()!=null) {
                val tagEntries = tagRepository.loadTagsByIds(tagIds)
                // Links use the ids of the tags the repository returns, not the raw tagIds list.
                val linkage = (tagEntries).map { BookmarkTag(it.id, bookmark.id) }
                tagRepository.linkBookmarkTags(linkage)
            }
            if (checklistGUID != null)
                // A null checklistGUID leaves any existing checklist link untouched.
                checklistDao.setBookmark(bookmark.id, checklistGUID)
            return true
        }
        return false
    }

    /**
     * Single-bookmark path; the list methods use attachTagsToList and loadChecklists to batch the
     * lookups.
     */
    private fun toModel(entity: Bookmark): BookmarkItem {
        return BookmarkMapper.toModel(entity)
            .let(::attachTags)
            .let(::attachChecklistMetadata)
    }

    private fun attachTags(bookmark: BookmarkItem): BookmarkItem {
        val tags = tagRepository.loadMiniTags(bookmark.id)
        return bookmark.copy(tags = tags.toSet())
    }

    private fun attachTagsToList(bookmarks: List<BookmarkItem>): List<BookmarkItem> {
        val tagsById = tagRepository.loadMiniTagsByIds(bookmarks.map { it.id })
        return bookmarks.map { bookmark ->
            val tags = tagsById[bookmark.id]
            // A bookmark absent from the map keeps the tags the mapper gave it.
            if (tags == null) bookmark else bookmark.copy(tags = tags)
        }
    }

    fun List<BookmarkItem>.loadChecklists(): List<BookmarkItem> {
        val metadataMap = checklistDao.loadBookmarkMetadataMap(map { it.id })
        return map { bookmark ->
            val metadata = metadataMap[bookmark.id]
            // A bookmark without metadata keeps its checklist as mapped.
            if (metadata == null) bookmark else bookmark.copy(checklist = metadata)
        }
    }

    private fun attachChecklistMetadata(bookmark: BookmarkItem): BookmarkItem {
        val metadata = checklistDao.loadBookmarkMetadata(bookmark.id)
        return if (metadata == null) bookmark else bookmark.copy(checklist = metadata)
    }

    private fun updateTagLinks(
        bookmark: BookmarkItem,
        tagsToAdd: Set<MiniTag>,
        tagsToRemove: Set<MiniTag>
    ): BookmarkItem {
        // This early return skips attachTags, so the caller's tags come back unchanged when there
        // is nothing to link.
        if (bookmark.id.isEmpty() || (tagsToAdd.isEmpty() && tagsToRemove.isEmpty())) {
            return bookmark
        }
        // For bookmark x with add {a} and remove {b}, the link (a, x) is inserted, (b, x) is
        // deleted, and the tags are then reloaded.
        val tagsToInsert = tagsToAdd.map { BookmarkTag(it.id, bookmark.id) }
        if (tagsToInsert.isNotEmpty()) {
            tagRepository.linkBookmarkTags(tagsToInsert, true)
        }
        val tagsToDelete = tagsToRemove.map { BookmarkTag(it.id, bookmark.id) }
        if (tagsToDelete.isNotEmpty()) {
            tagRepository.unlinkBookmarkTags(tagsToDelete)
        }
        // Reloading reflects the stored links, including ones neither set mentioned.
        return attachTags(bookmark)
    }

    private fun syncChecklistMetadata(bookmark: BookmarkItem): BookmarkItem {
        if (bookmark.id.isEmpty()) return bookmark
        // With no checklist id, nothing is written, so this never clears an existing checklist
        // link.
        val guid = bookmark.checklist?.id?.emptyAsNull() ?: return bookmark
        checklistDao.setBookmark(bookmark.id, guid)
        return bookmark
    }


    /**
     * Tag and checklist links are removed in both modes. Only delteForever deletes the row;
     * otherwise it is marked deleted with the current epoch seconds.
     */
    private fun deleteBookmarkById(id: String, delteForever:Boolean): Int {
        tagRepository.removeBookmarkTags(id)
        checklistDao.removeBookmark(id)
        return if(delteForever) bookmarkDao.deleteById(id) else bookmarkDao.markDeleted(id, ZonedDateTime.now().toEpochSecond())
    }

    private fun saveBookmark(bookmark: BookmarkItem): BookmarkItem {
        return if (bookmark.id.isEmpty()) {
            // The returned copy carries the new id, so later steps link tags and the checklist to
            // the stored row.
            val newId = IdGenerator.generate()
            bookmarkDao.insert(BookmarkMapper.toEntity(bookmark.copy(id = newId)))
            bookmark.copy(id = newId)
        } else {
            bookmarkDao.update(BookmarkMapper.toEntity(bookmark))
            bookmark
        }
    }

}
