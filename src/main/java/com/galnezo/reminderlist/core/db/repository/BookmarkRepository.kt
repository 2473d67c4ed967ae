/*
 * Declares bookmark storage around the BookmarkItem model: edits pass the tags to add and to
 * remove as two sets, while the sync paths take tag ids, a checklist GUID and PushedBookmark rows.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.PushedBookmark

/**
 * Bookmarks (templates) with their tags and checklist.
 */
interface BookmarkRepository {
    suspend fun loadAll(): List<BookmarkItem>

    suspend fun loadBookmark(id: String): BookmarkItem?

    suspend fun search(query: String): List<BookmarkItem>

    suspend fun getForTag(tagId: String): List<BookmarkItem>

    /**
     * Takes an Int, the type of a reminder's server id; local reminder ids are Strings.
     */
    fun getForReminder(reminderId: Int): List<BookmarkItem>

    fun getForNote(noteId: Int): List<BookmarkItem>

    fun getIdsForTags(ids: List<Int>, orderByCreation: Boolean): List<String>

    suspend fun createOrUpdateBookmark(
        bookmark: BookmarkItem,
        tagsToAdd: Set<MiniTag>,
        tagsToRemove: Set<MiniTag>
    ): BookmarkItem

    fun saveBookmarkWithTags(bookmark: BookmarkItem, tagIds: List<String>?, checklistGUID: String?): Boolean

    suspend fun deleteBookmark(bookmark: BookmarkItem): Int

    fun importPushedBookmarks(bookmarks: List<PushedBookmark>)
}
