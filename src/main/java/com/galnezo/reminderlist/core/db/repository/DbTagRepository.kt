/*
 * Stores and queries tags, and the rows linking tags to reminders, notes, bookmarks and repeating
 * tasks, through a TagDao, adding id generation, two deletion modes, sync merging and usage
 * timestamps on top of it. Deletion always runs the DAO's deleteTagEverywhere first. It then
 * either removes the tag row (the tmp path, used for row-id and server-id removals) or keeps it
 * flagged isDeleted with a fresh updatedAt. The link methods take a mark flag that also records
 * one timestamp row per linked tag id. A shared instance is built lazily from the database
 * provider's DAO and handed out by getInstance.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.core.db.dao.TagDao
import com.galnezo.reminderlist.core.db.entity.BookmarkTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.NoteTag
import com.galnezo.reminderlist.core.db.entity.ReminderTag
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskTag
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.TagTimestamp
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.core.db.entity.toMap
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.applyInChunks
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

class DbTagRepository(private val tagDao: TagDao) : TagRepository {

    // A tag without an id is new and gets a generated one before it is stored.
    override fun saveTag(tag: Tag): Tag {
        // An empty id is the only test for a new tag. A non-empty id goes to updateTag, and its
        // row count is not returned.
        return if (tag.id.isEmpty()) {
            val id = IdGenerator.generate()
            // The stored copy and the returned copy carry the same generated id, so the caller
            // gets back the id that was written.
            tagDao.insertTagIfAbsent(tag.copy(id = id))
            tag.copy(id = id)
        } else {
            tagDao.updateTag(tag)
            tag
        }
    }

    private fun deleteTagEverywhere(tagId: String) {
        tagDao.deleteTagEverywhere(tagId)
    }

    // Removes the tag's links; then either drops the tag row or stores it as deleted.
    private fun deleteTag(tag: Tag, tmp: Boolean) {
        // This runs before either branch, so it happens whether the tag row is later dropped or
        // kept.
        deleteTagEverywhere(tag.id)
        if (tmp) {
            tagDao.removeTagFromCache(tag.id)
        } else {
            // Soft delete keeps the row with isDeleted = 1 and updatedAt set to now in epoch
            // seconds. In syncTags' comparison, an older remote copy then loses to this row.
            tagDao.updateTag(tag.copy(updatedAt = ZonedDateTime.now().toEpochSecond(), isDeleted = 1))
        }
    }

    private fun markTimestamps(tids: List<String>) {
        // An empty list returns before the clock is read or the DAO is called.
        if (tids.isEmpty()) return
        val ts = ZonedDateTime.now().toEpochSecond()
        // Every id gets its own entry with the same ts. Duplicate ids in tids are passed on as
        // separate entries.
        tagDao.insertTimestamps(tids.map { TagTimestamp(0, it, ts) })
    }

    fun loadAllTagIds(): List<String> {
        return tagDao.getAllTagIds()
    }

    suspend fun deleteTag(id: String): Tag? {
        return runIo {
            // Returns null, with nothing deleted, when no tag has this id. Otherwise the result is
            // the soft-deleted copy from deleteTag(tag).
            val tag = findTagById(id) ?: return@runIo null
            deleteTag(tag)
        }
    }

    fun removeTagsByRowIds(ids: List<Int>): List<String> {
        if (ids.isEmpty()) return emptyList()
        // Each tag found is removed with tmp = true. The returned string ids cover only rows that
        // were found, so the list can be shorter than ids.
        val tags = tagDao.getTagsByRowIds(ids)
        tags.forEach { deleteTag(it, true) }
        return tags.map { it.id }
    }

    /**
     * Drops the tags with these server ids (deleted on the server) and returns their local ids.
     */
    fun deleteTags(serverIds: List<Int>): List<String> {
        if (serverIds.isEmpty()) return emptyList()
        val tags = tagDao.getTagsByServerIds(serverIds)
        // Server ids with no local tag are ignored. Each matching tag is removed outright, not
        // flagged.
        tags.forEach { deleteTag(it, true) }
        return tags.map { it.id }
    }

    override suspend fun loadRecentlyUsed(limit: Int): List<MiniTag> {
        return runIo {
            // limit is passed to the DAO unchanged, and each row is reduced to a MiniTag.
            tagDao.getRecentlyUsedTags(limit).map { it.mini() }
        }
    }

    suspend fun updateTag(tag: Tag): Int {
        // A tag already flagged deleted has its links removed before the row update. The return
        // value is the DAO's update count.
        if (tag.isDeleted == 1) {
            deleteTagEverywhere(tag.id)
        }
        return tagDao.updateTag(tag)
    }

    override suspend fun search(query: String): List<MiniTag> {
        return runIo {
            searchMiniTags(query)
        }
    }

    override fun searchMiniTags(query: String): List<MiniTag> {
        // A blank query (empty or whitespace only) returns every tag instead of running a search.
        return if (query.isBlank()) {
            tagDao.getAllTags().mini()
        } else {
            tagDao.searchTags(query).mini()
        }
    }

    // Remote tags replace local ones only when they are newer; older ones keep the local copy.
    override fun syncTags(tags: List<Tag>): Pair<List<Tag>, Int> {
        val tagIds = tags.map { it.id }
        // One DAO lookup covers all remote ids. The map gives each remote tag its local row by id.
        val existingTagsMap = tagDao.getTagsByIds(tagIds).associateBy { it.id }
        val newTags = mutableListOf<Tag>()
        val updatedTags = mutableListOf<Tag>()
        val skippedTags = mutableListOf<Tag>()

        tags.forEach { remoteTag ->
            val localTag = existingTagsMap[remoteTag.id]
            when {
                localTag == null -> {
                    newTags.add(remoteTag)
                }
                // Ties keep the local copy. With local updatedAt 100, a remote 100 is skipped and
                // a remote 101 is written. The skipped list holds the local tag, not the remote
                // one.
                localTag.updatedAt >= remoteTag.updatedAt -> {
                    logDebug { "tag '${remoteTag.name}' is already updated. Skip sync" }
                    skippedTags.add(localTag)
                }
                else -> {
                    updatedTags.add(remoteTag)
                }
            }
        }

        // New tags are inserted in a batch and newer ones upserted. Each DAO call happens only
        // when its list is non-empty.
        if (newTags.isNotEmpty()) tagDao.insertTagsBatch(newTags)
        if (updatedTags.isNotEmpty()) tagDao.upsertTags(updatedTags)

        // The result is ordered new, updated, then skipped, not in input order. The Int counts
        // only written tags. For example, 5 remote tags with 2 new, 1 newer and 2 stale give 5
        // tags and a count of 3.
        val finalTags = newTags + updatedTags + skippedTags
        return finalTags to (newTags.size + updatedTags.size)
    }

    override suspend fun createOrUpdateTag(tag: Tag): Tag {
        return runIo {
            saveTag(tag)
        }
    }

    override fun loadTagsByIds(ids: List<String>): List<Tag> {
        return tagDao.getTagsByIds(ids)
    }

    override fun loadTagEntries(ids: List<String>): Map<String, Set<MiniTag>> {
        // Ids go through applyInChunks with a size of 400. The DAO entries are then turned into a
        // map of owner id to tag set by toMap.
        return applyInChunks(ids, 400) { tagDao.getTagEntriesByIds(it) }.toMap()
    }

    override fun loadMiniTagsForNote(id: String): List<MiniTag> {
        return tagDao.getTagsByNoteId(id).map { it.mini() }
    }

    override fun loadMiniTags(noteId: String): List<MiniTag> {
        return tagDao.getTagsByBookmarkId(noteId).mini()
    }

    override fun loadMiniTagsByIds(ids: List<String>): Map<String, Set<MiniTag>> {
        return applyInChunks(ids, 400) { tagDao.getBookmarkTagEntries(it) }.toMap()
    }

    override fun loadReminderMiniTags(ids: List<String>): Map<String, Set<MiniTag>> {
        // All ids are sent in one DAO call here, without the chunking used in loadMiniTagsByIds.
        return tagDao.getReminderTagEntries(ids).toMap()
    }

    override fun loadBookmarkMiniTags(ids: List<String>): Map<String, Set<MiniTag>> {
        return tagDao.getBookmarkTagEntries(ids).toMap()
    }

    override fun loadMiniTagsForReminder(reminderId: String): List<MiniTag> {
        return tagDao.getTagsByReminderId(reminderId).map { it.mini() }
    }

    override fun loadMiniTagsForBookmark(bookmarkId: String): List<MiniTag> {
        return tagDao.getTagsByBookmarkId(bookmarkId).map { it.mini() }
    }

    override suspend fun deleteTag(tag: Tag): Tag {
        return runIo {
            // The returned copy reads the clock on its own, apart from the updatedAt stored by
            // deleteTag(tag, tmp = false).
            deleteTagEverywhere(tag.id)
            deleteTag(tag, tmp = false)
            tag.copy(updatedAt = ZonedDateTime.now().toEpochSecond(), isDeleted = 1)
        }
    }

    override fun countTagUsage(tagId: String): Int {
        return tagDao.countTagUsage(tagId)
    }

    override fun findTagById(id: String): Tag? {
        return tagDao.findTagById(id)
    }

    override fun linkReminderTags(tags: List<ReminderTag>, mark: Boolean): List<Long> {
        // An empty list returns before any insert, and no timestamps are recorded.
        if (tags.isEmpty()) return emptyList()
        val inserted = tagDao.insertReminderTags(tags)
        if (mark) {
            // Timestamps are taken from the tag ids passed in, whatever the DAO returned.
            markTimestamps(tags.map { it.tagId })
        }
        return inserted
    }

    override fun linkNoteTags(tags: List<NoteTag>, mark: Boolean): List<Long> {
        // An empty list still reaches the DAO here, while markTimestamps returns early for it.
        val inserted = tagDao.insertNoteTags(tags)
        if (mark) {
            markTimestamps(tags.map { it.tagId })
        }
        return inserted
    }

    override fun unlinkReminderTags(tags: List<ReminderTag>): Int {
        // An empty list returns 0 without calling the DAO.
        if (tags.isEmpty()) return 0
        return tagDao.deleteReminderTags(tags)
    }

    override fun removeRepeatingTaskTags(tags: List<RepeatingTaskTag>): Int {
        if (tags.isEmpty()) return 0
        return tagDao.deleteRepeatingTaskTags(tags)
    }

    override fun linkRepeatingTaskTags(tags: List<RepeatingTaskTag>, mark: Boolean): List<Long> {
        if (tags.isEmpty()) return emptyList()
        val inserted = tagDao.insertRepeatingTaskTags(tags)
        if (mark) {
            markTimestamps(tags.map { it.tagId })
        }
        return inserted
    }

    override fun linkBookmarkTags(tags: List<BookmarkTag>, mark: Boolean): List<Long> {
        val inserted = tagDao.insertBookmarkTags(tags)
        if (mark) {
            markTimestamps(tags.map { it.tagId })
        }
        return inserted
    }

    override fun removeNoteTags(noteId: String): Int {
        return tagDao.deleteTagsForNote(noteId)
    }

    /**
     * Removes the tag row through deleteTagById alone, without the link removal that deleteTag
     * runs first.
     */
    override fun purgeById(id: String): Int {
        return tagDao.deleteTagById(id)
    }

    override fun removeReminderTags(reminderId: String): Int {
        return tagDao.deleteTagsForReminder(reminderId)
    }

    override fun unlinkNoteTags(tags: List<NoteTag>): Int {
        return tagDao.deleteNoteTags(tags)
    }

    override fun unlinkBookmarkTags(tags: List<BookmarkTag>): Int {
        return tagDao.deleteBookmarkTags(tags)
    }

    override fun removeBookmarkTags(bookmarkId: String): Int {
        return tagDao.deleteTagsForBookmark(bookmarkId)
    }

    override fun loadMiniTagsForTask(taskId: String): List<MiniTag> {
        return tagDao.getTagsByRepeatingTaskId(taskId).map { it.mini() }
    }

    override fun loadMiniTagsByTaskIds(ids: List<String>): Map<String, Set<MiniTag>> {
        // Same 400-id chunking as loadTagEntries, applied to repeating-task entries.
        return applyInChunks(ids, 400) { tagDao.getRepeatingTaskTagEntries(it) }.toMap()
    }

    override fun removeTagsForTask(taskId: String): Int {
        return tagDao.deleteTagsForRepeatingTask(taskId)
    }

    override suspend fun findMatching(name: String): List<Tag> {
        return runIo {
            // name is passed to the DAO unchanged.
            tagDao.findTagsByName(name)
        }
    }

    companion object {
        /**
         * A Kotlin lazy block is synchronized by default, so the first getInstance call from any
         * thread creates the one shared repository.
         */
        private val holder: DbTagRepository by lazy {
            create()
        }

        /**
         * JvmStatic lets Java code call DbTagRepository.getInstance() directly.
         */
        @JvmStatic
        fun getInstance(): DbTagRepository = holder

        /**
         * Every call builds a new repository over the provider's DAO, separate from the shared
         * instance.
         */
        fun create(): DbTagRepository {
            return DbTagRepository(DatabaseProvider.getDatabase().tagDao())
        }
    }

}
