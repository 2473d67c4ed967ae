/*
 * Room DAO for checklists, their items, and the join tables that link a checklist to notes,
 * bookmarks and repeating tasks. Sync state lives in server_id, which is null until pushed, and in
 * synced_at, which is compared with updated_at. Deletions of pushed data are usually soft: a
 * deleted flag plus a new updated_at, so that the change is picked up for pushing. The
 * @Transaction methods group several statements, so that links, items and the checklist row change
 * together or not at all.
 */
package com.galnezo.reminderlist.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.galnezo.reminderlist.core.db.entity.BookmarkChecklist
import com.galnezo.reminderlist.core.db.entity.Checklist
import com.galnezo.reminderlist.core.db.entity.ChecklistItem
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.NoteChecklist
import com.galnezo.reminderlist.core.db.entity.PushedChecklist
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskChecklist
import com.galnezo.reminderlist.core.networking.model.PushedChecklistLine

/**
 * Checklists, their items and their links to notes, bookmarks and repeating tasks.
 */
@Dao
abstract class BaseChecklistDao {
    /**
     * Returns null when no checklist has this id. Soft-deleted checklists are still returned.
     */
    @Query("SELECT * FROM checklist WHERE id = :id LIMIT 1")
    abstract fun getChecklistById(id: String): Checklist?

    // never pushed checklists
    @Query("SELECT * FROM checklist WHERE server_id IS NULL AND deleted = 0 LIMIT :limit")
    abstract fun getChecklistsByType(limit: Int): List<Checklist>

    // pushed checklists changed since, or with items changed since, their last sync
    @Query("SELECT * FROM checklist WHERE server_id IS NOT NULL AND (updated_at > synced_at OR id IN (SELECT checklist_id FROM checklist_item WHERE synced_at IS NULL OR updated_at > synced_at)) LIMIT :limit")
    abstract fun getChecklistsByFlag(limit: Int): List<Checklist>

    /**
     * Room's default conflict strategy is ABORT, so inserting an id that already exists throws
     * instead of overwriting.
     */
    @Insert
    abstract fun insertChecklist(checklist: Checklist)

    /**
     * Matches on the primary key. If no row has that key, nothing is written.
     */
    @Update
    abstract fun updateChecklist(checklist: Checklist)

    /**
     * A partial-entity update: only the columns that PushedChecklist carries are written, matched
     * on the primary key. Ids with no stored row are skipped; no new rows are inserted.
     */
    @Update(entity = Checklist::class)
    abstract fun insertPushedChecklists(checklists: List<PushedChecklist>)

    /**
     * Same partial update for items: only PushedChecklistLine's columns change, and rows that are
     * not stored are skipped.
     */
    @Update(entity = ChecklistItem::class)
    abstract fun insertPushedChecklistItems(items: List<PushedChecklistLine>)

    /**
     * Raising updated_at above synced_at makes getChecklistsByFlag return a pushed checklist
     * again. For example, synced_at 1000 with updatedAt 1500 is selected, because 1500 > 1000.
     */
    @Query("UPDATE checklist SET updated_at = :updatedAt WHERE id = :id")
    abstract fun markChecklistUpdated(id: String, updatedAt: Long)

    /**
     * Same as markChecklistUpdated, but found by server id. An unknown server id updates nothing.
     */
    @Query("UPDATE checklist SET updated_at = :updatedAt WHERE server_id = :serverId")
    abstract fun markChecklistStale(serverId: Int, updatedAt: Long)

    /**
     * The row stays, so getChecklistsByFlag, which does not filter on deleted, still returns a
     * pushed checklist with its deletion. Queries that require deleted = 0 stop seeing it.
     */
    @Query("UPDATE checklist SET deleted = 1, updated_at = :updatedAt WHERE id = :id")
    abstract fun markChecklistDeleted(id: String, updatedAt: Long)

    /**
     * A hard delete. Items and links are not touched here, and markDeleted removes them first.
     */
    @Query("DELETE FROM checklist WHERE id IN (:ids)")
    abstract fun deleteChecklistsByIds(ids: List<String>)

    /**
     * A substring match. SQLite's LIKE ignores ASCII case by default, and % or _ typed in the
     * query act as wildcards. DISTINCT folds several matching items of one checklist into a single
     * id.
     */
    @Query("SELECT DISTINCT checklist_id FROM checklist_item WHERE title LIKE '%' || :query || '%' AND deleted = 0")
    abstract fun searchChecklistIds(query: String): List<String>

    /**
     * A checklist that never reached the server is removed with its items and links; any other is
     * kept, marked deleted, so that the deletion is pushed.
     */
    @Transaction
    open fun markDeleted(id: String, deleteRow: Boolean, updatedAt: Long) {
        // Items and links are removed before the checklist row. Because this runs in one
        // transaction, a failure in any step leaves all three in place.
        if (deleteRow) {
            deleteItemsByChecklist(id)
            deleteChecklistLinks(id)
            deleteChecklistsByIds(listOf(id))
        } else {
            // Items and links are kept. Only the checklist row is flagged and gets a new
            // updated_at.
            markChecklistDeleted(id, updatedAt)
        }
    }

    /**
     * Called from markDeleted, this joins the outer transaction. Called on its own, it clears all
     * three kinds of link together.
     */
    @Transaction
    open fun deleteChecklistLinks(checklistId: String) {
        deleteNoteLinksOf(checklistId)
        deleteBookmarkLinksOf(checklistId)
        deleteRepeatingTaskLinksOf(checklistId)
    }

    @Query("DELETE FROM note_checklist WHERE checklist_id = :checklistId")
    abstract fun deleteNoteLinksOf(checklistId: String)

    @Query("DELETE FROM bookmark_checklist WHERE checklist_id = :checklistId")
    abstract fun deleteBookmarkLinksOf(checklistId: String)

    @Query("DELETE FROM repeating_task_checklist WHERE checklist_id = :checklistId")
    abstract fun deleteRepeatingTaskLinksOf(checklistId: String)

    // items

    @Query("SELECT * FROM checklist_item WHERE id = :id LIMIT 1")
    abstract fun getItemById(id: String): ChecklistItem?

    @Query("SELECT * FROM checklist_item WHERE id IN (:ids)")
    abstract fun getItemsByIds(ids: List<String>): List<ChecklistItem>

    /**
     * Live items only, in list_order.
     */
    @Query("SELECT * FROM checklist_item WHERE checklist_id = :checklistId AND deleted = 0 ORDER BY list_order")
    abstract fun getItemsByChecklist(checklistId: String): List<ChecklistItem>

    /**
     * Unlike getItemsByChecklist, this also returns items flagged deleted.
     */
    @Query("SELECT * FROM checklist_item WHERE checklist_id = :checklistId ORDER BY list_order")
    abstract fun getItemsIncludingDeleted(checklistId: String): List<ChecklistItem>

    /**
     * Rows from several checklists are ordered only by list_order, so they interleave across
     * checklists. Deleted items are included.
     */
    @Query("SELECT * FROM checklist_item WHERE checklist_id IN (:ids) ORDER BY list_order")
    abstract fun findItemsByChecklistIds(ids: List<String>): List<ChecklistItem>

    /**
     * REPLACE: an item whose key already exists replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertItem(item: ChecklistItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertItems(items: List<ChecklistItem>)

    /**
     * Matches items by primary key. Unlike insertItem, a missing item is not added.
     */
    @Update
    abstract fun updateItem(item: ChecklistItem)

    @Update
    abstract fun updateItems(items: List<ChecklistItem>)

    /**
     * A soft delete. The new updated_at puts the item past its synced_at, which makes
     * getChecklistsByFlag pick up its pushed checklist again.
     */
    @Query("UPDATE checklist_item SET deleted = 1, updated_at = :updatedAt WHERE id = :id")
    abstract fun markItemDeleted(id: String, updatedAt: Long)

    /**
     * Hard deletes remove the item rows outright, leaving nothing for the sync to find.
     */
    @Query("DELETE FROM checklist_item WHERE id = :id")
    abstract fun deleteItemById(id: String)

    @Query("DELETE FROM checklist_item WHERE id IN (:ids)")
    abstract fun deleteItemsByIds(ids: List<String>)

    @Query("DELETE FROM checklist_item WHERE checklist_id = :checklistId")
    abstract fun deleteItemsByChecklist(checklistId: String)

    // how many live items a checklist has, and how many of them are done; no row for none

    @Query("SELECT checklist_id AS id, COUNT(*) AS total, SUM(CASE WHEN status = 1 THEN 1 ELSE 0 END) AS completed FROM checklist_item WHERE checklist_id = :id AND deleted = 0 GROUP BY checklist_id")
    abstract fun findMetadata(id: String): ChecklistMetadata?

    @Query("SELECT checklist_id AS id, COUNT(*) AS total, SUM(CASE WHEN status = 1 THEN 1 ELSE 0 END) AS completed FROM checklist_item WHERE checklist_id IN (:ids) AND deleted = 0 GROUP BY checklist_id")
    abstract fun findMetadataByIds(ids: List<String>): List<ChecklistMetadata>

    // notes

    @Query("SELECT * FROM note_checklist WHERE note_id = :noteId")
    abstract fun getNoteChecklists(noteId: String): List<NoteChecklist>

    /**
     * Links for several notes in one query.
     */
    @Query("SELECT * FROM note_checklist WHERE note_id IN (:noteIds)")
    abstract fun getNoteChecklistsByIds(noteIds: List<String>): List<NoteChecklist>

    /**
     * The server id of each listed note's checklist (null while the checklist is not pushed).
     */
    @Query("SELECT note_checklist.note_id AS entityId, checklist.server_id AS serverId FROM note_checklist INNER JOIN checklist ON checklist.id = note_checklist.checklist_id WHERE note_checklist.note_id IN (:noteIds)")
    abstract fun findIds(noteIds: List<String>): List<ChecklistServerId>

    /**
     * The server id of each listed bookmark's checklist (null while the checklist is not pushed).
     */
    @Query("SELECT bookmark_checklist.bookmark_id AS entityId, checklist.server_id AS serverId FROM bookmark_checklist INNER JOIN checklist ON checklist.id = bookmark_checklist.checklist_id WHERE bookmark_checklist.bookmark_id IN (:bookmarkIds)")
    abstract fun findChecklistIds(bookmarkIds: List<String>): List<ChecklistServerId>

    /**
     * A link whose key already exists is overwritten instead of raising a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertNoteChecklist(link: NoteChecklist)

    /**
     * Removes only the note's links. The checklists themselves stay.
     */
    @Query("DELETE FROM note_checklist WHERE note_id = :noteId")
    abstract fun deleteNoteChecklists(noteId: String)

    /**
     * The subquery finds the checklists through note_checklist, so this only works while the links
     * still exist.
     */
    @Query("UPDATE checklist SET deleted = 1, updated_at = :updatedAt WHERE id IN (SELECT checklist_id FROM note_checklist WHERE note_id = :noteId)")
    abstract fun markNoteChecklistsDeleted(noteId: String, updatedAt: Long)

    /**
     * The note's checklist is marked deleted and unlinked from the note.
     */
    @Transaction
    open fun markNoteDeleted(noteId: String, updatedAt: Long) {
        // Must run before deleteNoteChecklists: once the links are gone, the subquery finds no
        // checklist to mark.
        markNoteChecklistsDeleted(noteId, updatedAt)
        deleteNoteChecklists(noteId)
    }

    // bookmarks

    @Query("SELECT * FROM bookmark_checklist WHERE bookmark_id = :bookmarkId")
    abstract fun getBookmarkChecklists(bookmarkId: String): List<BookmarkChecklist>

    /**
     * Links for several bookmarks in one query.
     */
    @Query("SELECT * FROM bookmark_checklist WHERE bookmark_id IN (:bookmarkIds)")
    abstract fun getBookmarkChecklistsByIds(bookmarkIds: List<String>): List<BookmarkChecklist>

    /**
     * An existing link with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertBookmarkChecklist(link: BookmarkChecklist)

    /**
     * Removes only the bookmark's links. The checklists themselves stay.
     */
    @Query("DELETE FROM bookmark_checklist WHERE bookmark_id = :bookmarkId")
    abstract fun deleteBookmarkChecklistsFor(bookmarkId: String)

    /**
     * The subquery goes through bookmark_checklist, so the links must still exist when this runs.
     */
    @Query("UPDATE checklist SET deleted = 1, updated_at = :updatedAt WHERE id IN (SELECT checklist_id FROM bookmark_checklist WHERE bookmark_id = :bookmarkId)")
    abstract fun markBookmarkChecklistsDeleted(bookmarkId: String, updatedAt: Long)

    /**
     * The bookmark's checklist is marked deleted and unlinked from the bookmark.
     */
    @Transaction
    open fun markBookmarkDeleted(bookmarkId: String, updatedAt: Long) {
        // Marking comes before unlinking, for the same reason as in markNoteDeleted.
        markBookmarkChecklistsDeleted(bookmarkId, updatedAt)
        deleteBookmarkChecklistsFor(bookmarkId)
    }

    // repeating tasks

    @Query("SELECT * FROM repeating_task_checklist WHERE rtask_id = :taskId")
    abstract fun getRepeatingTaskChecklists(taskId: String): List<RepeatingTaskChecklist>

    /**
     * Links for several repeating tasks in one query.
     */
    @Query("SELECT * FROM repeating_task_checklist WHERE rtask_id IN (:taskIds)")
    abstract fun getRepeatingTaskChecklistsByIds(taskIds: List<String>): List<RepeatingTaskChecklist>

    /**
     * An existing link with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRepeatingTaskChecklist(link: RepeatingTaskChecklist)

    /**
     * Removes the links only. The checklists are neither flagged nor deleted.
     */
    @Query("DELETE FROM repeating_task_checklist WHERE rtask_id = :taskId")
    abstract fun deleteRepeatingTaskChecklists(taskId: String)
}
