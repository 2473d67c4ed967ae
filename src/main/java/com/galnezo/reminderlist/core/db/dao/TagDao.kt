/*
 * A Room DAO for tags, the four link tables that tie tags to notes, reminders, repeating tasks and
 * bookmarks, and the tag timestamp table. Room generates the abstract queries, and the open
 * methods combine them. getOrInsertTagId chains an ignoring insert with an update and a ROWID
 * lookup. deleteTagEverywhere clears every link table before the tag row inside one transaction.
 * For sync, getNewTags and getChangedTags pick what to push, and markSynced writes back the server
 * id and sync time of each tag.
 */
package com.galnezo.reminderlist.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.galnezo.reminderlist.core.db.entity.BookmarkTag
import com.galnezo.reminderlist.core.db.entity.NoteTag
import com.galnezo.reminderlist.core.db.entity.ReminderTag
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskTag
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.TagEntry
import com.galnezo.reminderlist.core.db.entity.TagTimestamp

@Dao
abstract class TagDao {
    @Insert
    abstract fun insertNoteTags(tags: List<NoteTag>): List<Long>

    // An ignored insert yields -1; the existing row is then updated instead, and its ROWID returned
    open fun getOrInsertTagId(tag: Tag): Int {
        val id = insertTagIfAbsent(tag)
        // Narrowing to Int cuts ROWIDs above Int.MAX_VALUE; the Int result pairs with
        // getTagsByRowIds.
        return if (id == -1L) {
            updateTag(tag)
            findRowIdOfTag(tag.id)
        } else id.toInt()
    }

    /**
     * Returns the implicit SQLite ROWID, not the string id, so callers can reach the row through
     * getTagsByRowIds.
     */
    @Query("SELECT ROWID FROM tags WHERE id = :id")
    abstract fun findRowIdOfTag(id: String): Int

    @Query("SELECT * FROM tags WHERE id = :id LIMIT 1")
    abstract fun findTagById(id: String): Tag?

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    abstract fun insertTagIfAbsent(tag: Tag): Long

    @Update
    abstract fun updateTag(tag: Tag): Int

    @Delete
    abstract fun deleteNoteTags(tags: List<NoteTag>): Int

    @Query("DELETE FROM note_tag WHERE note_id = :noteId")
    abstract fun deleteTagsForNote(noteId: String): Int

    /**
     * ABORT makes a conflicting link throw. Room runs a list insert in one transaction, so the
     * whole batch is rolled back, not just the clashing row.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.ABORT)
    abstract fun insertReminderTags(tags: List<ReminderTag>): List<Long>

    @Delete
    abstract fun deleteReminderTags(tags: List<ReminderTag>): Int

    @Query("DELETE FROM ReminderTags WHERE reminder_id = :reminderId")
    abstract fun deleteTagsForReminder(reminderId: String): Int

    @Insert(onConflict = OnConflictStrategy.Companion.ABORT)
    abstract fun insertRepeatingTaskTags(tags: List<RepeatingTaskTag>): List<Long>

    @Delete
    abstract fun deleteRepeatingTaskTags(tags: List<RepeatingTaskTag>): Int

    @Query("DELETE FROM RepeatingTaskTags WHERE rtask_id IN (SELECT id FROM repeating_task WHERE server_id = :serverIds)")
    abstract fun deleteRepeatingLinksByTag(serverIds: String): Int

    @Delete
    abstract fun deleteBookmarkTags(tags: List<BookmarkTag>): Int

    @Query("DELETE FROM bookmark_tag WHERE bookmark_id = :bookmarkId")
    abstract fun deleteTagsForBookmark(bookmarkId: String): Int

    /**
     * REPLACE deletes a conflicting row and inserts the new one, so linking an existing pair again
     * succeeds instead of throwing as the reminder and repeating task inserts do.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    abstract fun insertBookmarkTags(tags: List<BookmarkTag>): List<Long>

    /**
     * Each tag that conflicts is skipped and reported as -1 at its position in the returned list.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    abstract fun insertTagsBatch(tags: List<Tag>): List<Long>

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    abstract fun insertTimestamps(timestamps: List<TagTimestamp>): List<Long>

    @Update
    abstract fun upsertTags(tags: List<Tag>): Int

    @Query("SELECT * FROM tags WHERE type = :type")
    abstract fun getTagsByType(type: Int): List<Tag>

    /**
     * The aliases fill TagEntry fields. Each link row gives one entry, so a note with three tags
     * yields three entries sharing its itemId. An empty ids list yields no rows.
     */
    @Query("SELECT note_tag.note_id AS itemId, tags.id AS tagId, tags.server_id AS serverId, tags.name AS title, tags.color FROM tags INNER JOIN note_tag ON note_tag.tag_id = tags.id WHERE note_tag.note_id IN(:ids)")
    abstract fun getTagEntriesByIds(ids: List<String>): List<TagEntry>

    @Query("SELECT * FROM tags")
    abstract fun getAllTags(): List<Tag>

    /**
     * Only rows with type 0 are returned, sorted by sortorder and then by name for equal sortorder
     * values.
     */
    @Query("SELECT * FROM tags WHERE type=0 ORDER BY sortorder, name")
    abstract fun getTopLevelTags(): List<Tag>

    /**
     * Returns type 0 tags that no bookmark, note, reminder or repeating task link references, in
     * the same order as getTopLevelTags.
     */
    @Query("SELECT * FROM tags WHERE type=0 AND NOT (id in (select tag_id from bookmark_tag) OR id in(select tag_id from note_tag) or id in(select tag_id from remindertags) or id in(select tag_id from repeatingtasktags)) ORDER BY sortorder, name")
    abstract fun getUnusedTags(): List<Tag>

    /**
     * Prefix match on the id column. SQLite LIKE ignores ASCII case by default, and a % or _
     * inside tagName acts as a wildcard.
     */
    @Query("SELECT * FROM tags WHERE Id LIKE :tagName || '%'")
    abstract fun findTagsByPrefix(tagName: String): List<Tag>

    @Query("SELECT ReminderTags.reminder_id AS itemId, tags.id AS tagId, tags.server_id AS serverId, tags.name AS title, tags.color FROM tags INNER JOIN ReminderTags ON ReminderTags.tag_id = tags.id WHERE ReminderTags.reminder_id IN(:reminderIds)")
    abstract fun getReminderTagEntries(reminderIds: List<String>): List<TagEntry>

    @Query("SELECT * FROM tags WHERE Id IN(:tagId)")
    abstract fun getTagsByIds(tagId: List<String>): List<Tag>

    @Query("SELECT Id FROM tags")
    abstract fun getAllTagIds(): List<String>

    /**
     * Looks up rows by ROWID, the kind of value getOrInsertTagId returns.
     */
    @Query("SELECT * FROM tags WHERE ROWID IN(:ids)")
    abstract fun getTagsByRowIds(ids: List<Int>): List<Tag>

    @Query("SELECT * FROM tags WHERE name LIKE :query || '%'"
    )
    /**
     * Prefix match on name, with the same LIKE wildcard and case rules as findTagsByPrefix.
     */
    abstract fun findTagsByName(query: String): List<Tag>

    @RawQuery()
    abstract fun executeRawQuery(query: SupportSQLiteQuery): Int

    open fun insertDefaultTags() {
        executeRawQuery(SimpleSQLiteQuery(""))
        executeRawQuery(SimpleSQLiteQuery(""))
        executeRawQuery(SimpleSQLiteQuery(""))
        executeRawQuery(SimpleSQLiteQuery(""))
        executeRawQuery(SimpleSQLiteQuery(""))
        executeRawQuery(SimpleSQLiteQuery(""))
    }


    /**
     * Deletes only the tag row and leaves any link rows that still carry its id, unlike
     * deleteTagEverywhere.
     */
    @Query("delete from tags where id =:removeTagId")
    abstract fun removeTagFromCache(removeTagId: String)

    /**
     * Overloads the entity-based deleteBookmarkTags by parameter type. This one removes every
     * bookmark link of one tag id.
     */
    @Query("delete from bookmark_tag where tag_id =:removeTagId")
    abstract fun deleteBookmarkTags(removeTagId: String): Int

    @Query("delete from note_tag where tag_id =:removeTagId")
    abstract fun deleteNoteTags(removeTagId: String): Int

    @Query("delete from remindertags where tag_id =:removeTagId")
    abstract fun deleteReminderTags(removeTagId: String): Int

    @Query("DELETE FROM RepeatingTaskTags WHERE tag_id =:removeTagId")
    abstract fun deleteRepeatingTaskTags(removeTagId: String): Int

    @Query("DELETE FROM tags where id = :removeTagId")
    abstract fun deleteTagById(removeTagId: String): Int

    @androidx.room.Transaction
    open fun deleteTagEverywhere(removeTag: String) {
        deleteReminderTags(removeTag)
        deleteBookmarkTags(removeTag)
        deleteNoteTags(removeTag)
        deleteRepeatingTaskTags(removeTag)
        deleteTagById(removeTag)
    }

    @Query("SELECT * FROM bookmark_tag")
    abstract fun getAllBookmarkTags(): List<BookmarkTag>
    @Query("SELECT * FROM note_tag")
    abstract fun getAllNoteTags(): List<NoteTag>
    @Query("SELECT * FROM remindertags")
    abstract fun getAllReminderTags(): List<ReminderTag>
    @Query("SELECT * FROM repeatingtasktags")
    abstract fun getAllRepeatingTaskTags(): List<RepeatingTaskTag>

    @Update
    abstract fun updateNoteTags(tags: List<NoteTag>): Int
    @Update
    abstract fun updateBookmarkTags(tags: List<BookmarkTag>): Int
    @Update
    abstract fun updateReminderTags(tags: List<ReminderTag>): Int
    @Update
    abstract fun updateRepeatingTaskTags(tags: List<RepeatingTaskTag>): Int

    /**
     * The IN subquery returns each tag once, even if the same reminder is linked to it twice.
     */
    @Query("select * from tags where id in (select tag_id from remindertags where reminder_id=:reminderId)")
    abstract fun getTagsByReminderId(reminderId: String):  List<Tag>

    @Query("select * from tags where id in (select tag_id from note_tag where note_id =:noteId)")
    abstract fun getTagsByNoteId(noteId: String):  List<Tag>

    @Query("select * from tags where id in (select tag_id from bookmark_tag where bookmark_id=:bookmarkId)")
    abstract fun getTagsByBookmarkId(bookmarkId: String):  List<Tag>

    @Query("select * from tags where id in (select tag_id from repeatingtasktags where rtask_id=:repeatingTaskId)")
    abstract fun getTagsByRepeatingTaskId(repeatingTaskId: String):  List<Tag>

    /**
     * Mirrors getTagEntriesByIds for bookmarks. It is a join, so duplicate links give duplicate
     * entries.
     */
    @Query("SELECT bookmark_tag.bookmark_id AS itemId, tags.id AS tagId, tags.server_id AS serverId, tags.name AS title, tags.color FROM tags INNER JOIN bookmark_tag ON bookmark_tag.tag_id = tags.id WHERE bookmark_tag.bookmark_id IN(:bookmarkIds)")
    abstract fun getBookmarkTagEntries(bookmarkIds: List<String>): List<TagEntry>

    @Query("SELECT RepeatingTaskTags.rtask_id AS itemId, tags.id AS tagId, tags.server_id AS serverId, tags.name AS title, tags.color FROM tags INNER JOIN RepeatingTaskTags ON RepeatingTaskTags.tag_id = tags.id WHERE RepeatingTaskTags.rtask_id IN(:taskIds)")
    abstract fun getRepeatingTaskTagEntries(taskIds: List<String>): List<TagEntry>

    @Query("DELETE FROM RepeatingTaskTags WHERE rtask_id = :taskId")
    abstract fun deleteTagsForRepeatingTask(taskId: String): Int

    // tags by their last use, newest first
    @Query("SELECT tags.* FROM tags INNER JOIN tag_timestamp ON tag_timestamp.tag_id = tags.id WHERE tags.is_deleted = 0 GROUP BY tags.id ORDER BY MAX(tag_timestamp.timestamp) DESC LIMIT :limit")
    abstract fun getRecentlyUsedTags(limit: Int): List<Tag>

    /**
     * Substring match on name that excludes deleted tags. Wildcard characters in query are not
     * escaped.
     */
    @Query("SELECT * FROM tags WHERE name LIKE '%' || :query || '%' AND is_deleted = 0")
    abstract fun searchTags(query: String): List<Tag>

    // how many notes, bookmarks, reminders and repeating tasks carry the tag
    @Query("SELECT (SELECT COUNT(*) FROM note_tag WHERE tag_id = :tagId) + (SELECT COUNT(*) FROM bookmark_tag WHERE tag_id = :tagId) + (SELECT COUNT(*) FROM ReminderTags WHERE tag_id = :tagId) + (SELECT COUNT(*) FROM RepeatingTaskTags WHERE tag_id = :tagId)")
    abstract fun countTagUsage(tagId: String): Int

    // sync

    // tags the server doesn't have yet
    @Query("SELECT * FROM tags WHERE server_id IS NULL AND is_deleted = 0")
    abstract fun getNewTags(): List<Tag>

    // pushed tags changed since their last sync
    @Query("SELECT * FROM tags WHERE server_id IS NOT NULL AND updated_at > synced_at")
    abstract fun getChangedTags(): List<Tag>

    /**
     * Matches on the server side integer id, not the local string id.
     */
    @Query("SELECT * FROM tags WHERE server_id IN (:serverIds)")
    abstract fun getTagsByServerIds(serverIds: List<Int>): List<Tag>

    /**
     * A null serverId or syncedAt is written as NULL. Only the row with the given local id
     * changes.
     */
    @Query("UPDATE tags SET server_id = :serverId, synced_at = :syncedAt WHERE id = :id")
    abstract fun markTagSynced(id: String, serverId: Int?, syncedAt: Double?)

    // stores the server id and sync time of each tag the server answered with
    @Transaction
    open fun markSynced(tags: List<Tag>) {
        // One UPDATE per tag, all inside the transaction. A tag whose id has no row changes
        // nothing.
        tags.forEach { markTagSynced(it.id, it.serverId, it.syncedAt) }
    }
}
