/*
 * Declares tag lookups, tag saves and sync, and the link tables that tie tags to notes, reminders,
 * repeating tasks and bookmarks. Each item kind has a link method, an unlink or remove method, and
 * per-id or batch loaders; batch loaders return a map from item id to its set of MiniTag. Suspend
 * and plain methods are mixed, and the plain ones run on the caller's thread.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.entity.BookmarkTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.NoteTag
import com.galnezo.reminderlist.core.db.entity.ReminderTag
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskTag
import com.galnezo.reminderlist.core.db.entity.Tag

/**
 * Tags and their links to notes, reminders, repeating tasks and bookmarks. mark records the
 * linked tags as just used.
 */
interface TagRepository {
    /**
     * search is suspend while searchMiniTags is not; both return MiniTag lists for a query.
     */
    suspend fun search(query: String): List<MiniTag>

    fun searchMiniTags(query: String): List<MiniTag>

    suspend fun findMatching(name: String): List<Tag>

    fun findTagById(id: String): Tag?

    fun loadTagsByIds(ids: List<String>): List<Tag>

    suspend fun createOrUpdateTag(tag: Tag): Tag

    fun saveTag(tag: Tag): Tag

    suspend fun loadRecentlyUsed(limit: Int): List<MiniTag>

    fun syncTags(tags: List<Tag>): Pair<List<Tag>, Int>

    suspend fun deleteTag(tag: Tag): Tag

    fun purgeById(id: String): Int

    fun countTagUsage(tagId: String): Int

    fun loadTagEntries(ids: List<String>): Map<String, Set<MiniTag>>

    fun loadMiniTagsForNote(id: String): List<MiniTag>

    fun loadMiniTags(noteId: String): List<MiniTag>

    fun loadMiniTagsByIds(ids: List<String>): Map<String, Set<MiniTag>>

    fun loadReminderMiniTags(ids: List<String>): Map<String, Set<MiniTag>>

    fun loadBookmarkMiniTags(ids: List<String>): Map<String, Set<MiniTag>>

    fun loadMiniTagsForReminder(reminderId: String): List<MiniTag>

    fun loadMiniTagsForBookmark(bookmarkId: String): List<MiniTag>

    fun loadMiniTagsForTask(taskId: String): List<MiniTag>

    fun loadMiniTagsByTaskIds(ids: List<String>): Map<String, Set<MiniTag>>

    /**
     * mark defaults to false on each link method, so callers must pass true for the linked tags to
     * be recorded as just used.
     */
    fun linkNoteTags(tags: List<NoteTag>, mark: Boolean = false): List<Long>

    fun unlinkNoteTags(tags: List<NoteTag>): Int

    fun removeNoteTags(noteId: String): Int

    fun linkReminderTags(tags: List<ReminderTag>, mark: Boolean = false): List<Long>

    fun unlinkReminderTags(tags: List<ReminderTag>): Int

    fun removeReminderTags(reminderId: String): Int

    fun linkRepeatingTaskTags(tags: List<RepeatingTaskTag>, mark: Boolean = false): List<Long>

    /**
     * Repeating tasks have no unlink method: removeRepeatingTaskTags takes link rows, while
     * removeTagsForTask takes a task id.
     */
    fun removeRepeatingTaskTags(tags: List<RepeatingTaskTag>): Int

    fun removeTagsForTask(taskId: String): Int

    fun linkBookmarkTags(tags: List<BookmarkTag>, mark: Boolean = false): List<Long>

    fun unlinkBookmarkTags(tags: List<BookmarkTag>): Int

    fun removeBookmarkTags(bookmarkId: String): Int
}
