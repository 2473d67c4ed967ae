package com.galnezo.reminderlist.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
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

    // An ignored insert yields -1; the existing row is then updated instead
    open fun getOrInsertTagId(tag: Tag): Int {
        val id = findTagRowId(tag)
        return if (id == -1L) insertTag(tag) else id.toInt()
    }

    @Query("SELECT * FROM tags WHERE id = :id LIMIT 1")
    abstract fun findTagById(id: String): Tag?

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    abstract fun findTagRowId(tag: Tag): Long

    @Update
    abstract fun insertTag(tag: Tag): Int

    @Delete
    abstract fun deleteNoteTags(tags: List<NoteTag>): Int

    @Query("DELETE FROM NoteTags WHERE NoteId = :noteId")
    abstract fun deleteTagsForNote(noteId: String): Int

    @Insert(onConflict = OnConflictStrategy.Companion.ABORT)
    abstract fun insertReminderTags(tags: List<ReminderTag>): List<Long>

    @Delete
    abstract fun deleteReminderTags(tags: List<ReminderTag>): Int

    @Query("DELETE FROM ReminderTags WHERE ReminderId = :reminderId")
    abstract fun deleteTagsForReminder(reminderId: String): Int

    @Insert(onConflict = OnConflictStrategy.Companion.ABORT)
    abstract fun insertRepeatingTaskTags(tags: List<RepeatingTaskTag>): List<Long>

    @Delete
    abstract fun deleteRepeatingTaskTags(tags: List<RepeatingTaskTag>): Int

    @Query("DELETE FROM RepeatingTaskTags WHERE RepeatingTaskId IN (SELECT Id FROM RepeatingTasks WHERE ServerId = :serverIds)")
    abstract fun deleteRepeatingLinksByTag(serverIds: String): Int

    @Delete
    abstract fun deleteBookmarkTags(tags: List<BookmarkTag>): Int

    @Query("DELETE FROM BookmarkTags WHERE BookmarkId = :bookmarkId")
    abstract fun deleteTagsForBookmark(bookmarkId: String): Int

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    abstract fun insertBookmarkTags(tags: List<BookmarkTag>): List<Long>

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    abstract fun insertTagsBatch(tags: List<Tag>): List<Long>

    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    abstract fun insertTimestamps(timestamps: List<TagTimestamp>): List<Long>

    @Update
    abstract fun upsertTags(tags: List<Tag>): Int

    @Query("SELECT * FROM tags WHERE type = :type")
    abstract fun getTagsByType(type: Int): List<Tag>

    @Query("SELECT * FROM tags WHERE Id IN(:ids)")
    abstract fun getTagEntriesByIds(ids: List<String>): List<TagEntry>

    @Query("SELECT * FROM tags")
    abstract fun getAllTags(): List<Tag>

    @Query("SELECT * FROM tags WHERE type=0 ORDER BY sortorder, name")
    abstract fun getTopLevelTags(): List<Tag>

    @Query("SELECT * FROM tags WHERE type=0 AND NOT (id in (select tagid from bookmarktags) OR id in(select tagid from notetags) or id in(select tagid from remindertags) or id in(select tagid from repeatingtasktags)) ORDER BY sortorder, name")
    abstract fun getUnusedTags(): List<Tag>

    @Query("SELECT * FROM tags WHERE Id LIKE :tagName || '%'")
    abstract fun findTagsByPrefix(tagName: String): List<Tag>

    @Query("SELECT * FROM tags WHERE Id IN(:tagId)")
    abstract fun loadTagEntries(tagId: List<String>): List<TagEntry>

    @Query("SELECT * FROM tags WHERE Id IN(:tagId)")
    abstract fun getTagsByIds(tagId: List<String>): List<Tag>

    @Query("SELECT Id FROM tags")
    abstract fun getAllTagIds(): List<String>

    @Query("SELECT * FROM tags WHERE ROWID IN(:ids)")
    abstract fun getTagsByRowIds(ids: List<Int>): List<Tag>

    @Query("SELECT id,name,type FROM tags WHERE id LIKE :query || '%'"
    )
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


    @Query("delete from tags where id =:removeTagId")
    abstract fun removeTagFromCache(removeTagId: String)

    @Query("delete from bookmarktags where tagid =:removeTagId")
    abstract fun deleteBookmarkTags(removeTagId: String): Int

    @Query("delete from notetags where tagid =:removeTagId")
    abstract fun deleteNoteTags(removeTagId: String): Int

    @Query("delete from remindertags where tagid =:removeTagId")
    abstract fun deleteReminderTags(removeTagId: String): Int

    @Query("DELETE FROM RepeatingTaskTags WHERE TagId =:removeTagId")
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

    @Query("SELECT * FROM bookmarktags")
    abstract fun getAllBookmarkTags(): List<BookmarkTag>
    @Query("SELECT * FROM notetags")
    abstract fun getAllNoteTags(): List<NoteTag>
    @Query("SELECT * FROM remindertags")
    abstract fun getAllReminderTags(): List<ReminderTag>
    @Query("SELECT * FROM repeatingtasktags")
    abstract fun getAllRepeatingTaskTags(): List<RepeatingTaskTag>

    @Query("select * from tags where id in (select tagid from remindertags where reminderid=:reminderId)")
    abstract fun getTagsByReminderId(reminderId: String):  List<Tag>

    @Query("select * from tags where id in (select tagid from notetags where NoteId =:noteId)")
    abstract fun getTagsByNoteId(noteId: String):  List<Tag>

    @Query("select * from tags where id in (select tagid from bookmarktags where bookmarkid=:bookmarkId)")
    abstract fun getTagsByBookmarkId(bookmarkId: String):  List<Tag>

    @Query("select * from tags where id in (select tagid from repeatingtasktags where repeatingtaskid=:repeatingTaskId)")
    abstract fun getTagsByRepeatingTaskId(repeatingTaskId: String):  List<Tag>

    @Query("SELECT * FROM tags WHERE Id IN(:tag)")
    abstract fun findTagEntries(tag: List<String>): List<TagEntry>

    @Query("SELECT * FROM tags WHERE Id IN(:tag)")
    abstract fun getTagEntries(tag: List<String>): List<TagEntry>
}
