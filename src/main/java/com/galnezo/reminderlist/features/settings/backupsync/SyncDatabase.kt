/*
 * Finds local items that need backing up, builds their backup models, and merges downloaded models
 * back into the app database. [source] holds, per item and per backup file, the file id and the
 * time it was written. For an upload, findSyncIds lists the changed ids, findItem builds each
 * model, and isLatestUpdate checks that the record still names the file the model was read with.
 * For a download, needsDownload decides per remote file, and saveItem writes the model and then
 * its record in the same block. Tables are read both through the DAOs and by raw SQL on the same
 * database.
 */
package com.galnezo.reminderlist.features.settings.backupsync

import androidx.sqlite.db.SupportSQLiteDatabase
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.ReflogDb
import com.galnezo.reminderlist.core.db.entity.BoardList
import com.galnezo.reminderlist.core.db.entity.BookmarkTag
import com.galnezo.reminderlist.core.db.entity.GDriveSync
import com.galnezo.reminderlist.core.db.entity.NoteTag
import com.galnezo.reminderlist.core.db.entity.ReminderTag
import com.galnezo.reminderlist.core.networking.model.NBoardList
import com.galnezo.reminderlist.features.settings.backup.entity.BackupType
import com.galnezo.reminderlist.features.settings.backup.entity.BoardListModel
import com.galnezo.reminderlist.features.settings.backup.entity.BookmarkModel
import com.galnezo.reminderlist.features.settings.backup.entity.ChecklistModel
import com.galnezo.reminderlist.features.settings.backup.entity.NoteModel
import com.galnezo.reminderlist.features.settings.backup.entity.SyncItem
import com.galnezo.reminderlist.features.settings.backup.entity.TagModel
import com.galnezo.reminderlist.features.settings.backup.entity.UserReminderModel

/**
 * The local side of the backup: finds the items that changed since their last upload, builds
 * their models, writes downloaded models into the database, and keeps the record of which backup
 * file holds each item in [source]. Item times are epoch seconds.
 */
class SyncDatabase(private val source: BackupSyncSource) {

    /**
     * Fetched from ReflogApp on every access, not cached, so each DAO call and [sql] go to
     * whatever database the app holds at that moment.
     */
    private val db: ReflogDb get() = ReflogApp.getAppDatabase()

    /**
     * The writable handle is used because saveChecklist inserts link rows through it; queryStrings
     * reads through it too.
     */
    private val sql: SupportSQLiteDatabase get() = db.openHelper.writableDatabase

    /**
     * Ids of the items of [type] that were never backed up, or changed after their last backup.
     */
    fun findSyncIds(type: BackupType): List<String> {
        // The table name is put into the SQL text because SQLite can't bind identifiers; it only
        // ever comes from the fixed names in tableOf.
        val table = tableOf(type)
        // The LEFT JOIN keeps items with no gdrive_sync row, which are the ones never backed up.
        // The comparison is strict: with updated_at 200 and synced_at 150 the item is picked; with
        // synced_at 200 it is not.
        return queryStrings(
            "SELECT t.id FROM $table t LEFT JOIN gdrive_sync g ON g.item_id = t.id " +
                "WHERE g.item_id IS NULL OR t.updated_at > g.synced_at"
        )
    }

    /**
     * The model of item [id] as it is now, with the backup file it was last written to; null when
     * the item doesn't exist.
     */
    fun findItem(id: String, type: BackupType): SyncItem? {
        // Looked up once before the branch; it is null for an item with no record, so its model
        // carries no backup file.
        val syncId = source.findGDriveSync(id)?.syncId
        // The when covers every BackupType, so a new type won't compile until it gets a branch
        // here and in tableOf.
        return when (type) {
            BackupType.TAG -> db.tagDao().findTagById(id)?.let {
                TagModel(it, syncId, it.updatedAt, type.version)
            }
            // Board lists are stored in the network shape; saveItem turns them back with toEntity.
            BackupType.BOARD_LIST -> db.boardListDao().getListById(id)?.let {
                BoardListModel(it.toNetworkModel(), syncId, it.updatedAt, type.version)
            }
            BackupType.NOTE -> db.noteDao().findById(id)?.let {
                // Tags go into the model as ids only; saveItem relinks only the ones that exist
                // locally.
                NoteModel(
                    it,
                    db.tagDao().getTagsByNoteId(id).map { tag -> tag.id },
                    findChecklist("SELECT checklist_id FROM note_checklist WHERE note_id = ?", id),
                    syncId, it.updatedAt, type.version
                )
            }
            BackupType.USER_REMINDER -> db.reminderDao().findById(id)?.let {
                UserReminderModel(
                    it, db.tagDao().getTagsByReminderId(id).map { tag -> tag.id },
                    syncId, it.updatedAt, type.version
                )
            }
            BackupType.BOOKMARK -> db.bookmarkDao().getById(id)?.let {
                BookmarkModel(
                    it,
                    db.tagDao().getTagsByBookmarkId(id).map { tag -> tag.id },
                    findChecklist("SELECT checklist_id FROM bookmark_checklist WHERE bookmark_id = ?", id),
                    syncId, it.updatedAt, type.version
                )
            }
        }
    }

    /**
     * False when the record of [itemId] names another backup file than [syncId], i.e. the item
     * was written elsewhere since this model was read, so pushing it would make a second file.
     */
    fun isLatestUpdate(itemId: String, syncId: String?): Boolean {
        // With no record, nothing else has been written for the item, so it counts as latest. With
        // a record naming "A" and a model read with null, the result is false.
        val record = source.findGDriveSync(itemId) ?: return true
        return record.syncId == syncId
    }

    /**
     * True when the backup file [fileId] (written at [syncedAt]) is newer than what this device
     * last wrote or read for it.
     */
    fun needsDownload(fileId: String, syncedAt: Long, itemId: String?): Boolean {
        // The item's record wins when itemId is given; if itemId is null or has no record, the
        // record keyed by the file id is used instead.
        val record = itemId?.let { source.findGDriveSync(it) } ?: source.findBackup(fileId)
        // Strictly older only: with a recorded 100, a remote 120 is downloaded but a remote 100 is
        // not.
        return record == null || record.syncedAt < syncedAt
    }

    /**
     * Only the record goes; any item in the database stays.
     */
    fun deleteEntry(fileId: String) {
        source.deleteBackup(fileId)
    }

    /**
     * Stores a record without touching the item tables, unlike saveItem.
     */
    fun saveSync(sync: GDriveSync) {
        source.saveBackup(sync)
    }

    /**
     * Writes a downloaded [model] into the database (a newer local copy is kept), then records
     * [sync] for it.
     */
    fun saveItem(model: SyncItem, sync: GDriveSync) {
        // The item writes run in one transaction, and the record is saved at the end of the same
        // block, so it is only reached after those writes succeed.
        db.runInTransaction {
            when (model) {
                is TagModel -> {
                    // A missing tag is inserted; an existing one is replaced only when the
                    // download is strictly newer, so equal times keep the local row.
                    val local = db.tagDao().findTagById(model.tag.id)
                    if (local == null) {
                        db.tagDao().insertTagsBatch(listOf(model.tag))
                    } else if (local.updatedAt < model.tag.updatedAt) {
                        db.tagDao().upsertTags(listOf(model.tag))
                    }
                }
                is BoardListModel -> {
                    val list = model.boardList.toEntity()
                    val local = db.boardListDao().getListById(list.id)
                    if (local == null) {
                        db.boardListDao().insertList(list)
                    } else if (local.updatedAt < list.updatedAt) {
                        db.boardListDao().updateList(list)
                    }
                }
                is NoteModel -> {
                    val local = db.noteDao().findById(model.note.id)
                    // Only when the item is written are its tag links deleted and rebuilt from the
                    // download, so a tag removed elsewhere is unlinked here; a local copy that is
                    // newer or equal keeps its links and checklist.
                    if (local == null || local.updatedAt < model.note.updatedAt) {
                        if (local == null) db.noteDao().insert(model.note) else db.noteDao().update(model.note)
                        db.tagDao().deleteTagsForNote(model.note.id)
                        db.tagDao().insertNoteTags(knownTags(model.tags).map { NoteTag(it, model.note.id) })
                        // With no checklist in the model, saveChecklist returns at once and any
                        // existing checklist link stays.
                        saveChecklist(model.checklist, "note_checklist", "note_id", model.note.id)
                    }
                }
                is UserReminderModel -> {
                    val local = db.reminderDao().findById(model.reminder.id)
                    if (local == null || local.updatedAt < model.reminder.updatedAt) {
                        if (local == null) db.reminderDao().insert(model.reminder) else db.reminderDao().update(model.reminder)
                        db.tagDao().deleteTagsForReminder(model.reminder.id)
                        db.tagDao().insertReminderTags(knownTags(model.tags).map { ReminderTag(it, model.reminder.id) })
                    }
                }
                is BookmarkModel -> {
                    val local = db.bookmarkDao().getById(model.bookmark.id)
                    if (local == null || local.updatedAt < model.bookmark.updatedAt) {
                        if (local == null) db.bookmarkDao().insert(model.bookmark) else db.bookmarkDao().update(model.bookmark)
                        db.tagDao().deleteTagsForBookmark(model.bookmark.id)
                        db.tagDao().insertBookmarkTags(knownTags(model.tags).map { BookmarkTag(it, model.bookmark.id) })
                        saveChecklist(model.checklist, "bookmark_checklist", "bookmark_id", model.bookmark.id)
                    }
                }
            }
            // Saved even when the local copy was newer and nothing was written, so the file is
            // recorded as handled either way.
            source.saveBackup(sync)
        }
    }

    /**
     * Each table must have id and updated_at columns, since findSyncIds joins and compares on
     * them.
     */
    private fun tableOf(type: BackupType): String = when (type) {
        BackupType.TAG -> "tags"
        BackupType.BOARD_LIST -> "board_list"
        BackupType.NOTE -> "note"
        BackupType.USER_REMINDER -> "reminder"
        BackupType.BOOKMARK -> "bookmark"
    }

    /** The tags of [ids] that exist here (tags are restored first), so links never dangle. */
    private fun knownTags(ids: List<String>?): List<String> =
        ids.orEmpty().filter { db.tagDao().findTagById(it) != null }

    /**
     * Only the first linked checklist is taken. The result is null when there is no link or the
     * linked checklist is gone. Items are read including deleted ones.
     */
    private fun findChecklist(query: String, ownerId: String): ChecklistModel? {
        val checklistId = queryStrings(query, ownerId).firstOrNull() ?: return null
        val checklist = db.checklistDao().getChecklistById(checklistId) ?: return null
        return ChecklistModel(checklist, db.checklistDao().getItemsIncludingDeleted(checklistId))
    }

    /**
     * linkTable and ownerColumn go into the SQL text, so only the fixed names passed by saveItem
     * belong here.
     */
    private fun saveChecklist(model: ChecklistModel?, linkTable: String, ownerColumn: String, ownerId: String) {
        model ?: return
        if (db.checklistDao().getChecklistById(model.checklist.id) == null) {
            db.checklistDao().insertChecklist(model.checklist)
        } else {
            db.checklistDao().updateChecklist(model.checklist)
        }
        db.checklistDao().insertItems(model.items)
        // INSERT OR IGNORE leaves an existing link row in place instead of failing when the same
        // checklist and owner are saved again under a constraint.
        sql.execSQL(
            "INSERT OR IGNORE INTO $linkTable (checklist_id, $ownerColumn) VALUES (?, ?)",
            arrayOf<Any>(model.checklist.id, ownerId)
        )
    }

    /**
     * Returns the first column of each row as text, with args bound to the ? placeholders in
     * order. `use` closes the cursor even on an exception, and no rows give an empty list.
     */
    private fun queryStrings(query: String, vararg args: Any): List<String> {
        val ids = ArrayList<String>()
        sql.query(query, args).use { cursor ->
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0))
            }
        }
        return ids
    }

    /**
     * Field-by-field copy that renames isDeleted and isArchived. It must stay in step with
     * toEntity, or a field is lost on the round trip through a backup.
     */
    private fun BoardList.toNetworkModel() = NBoardList(
        id = id, serverId = serverId, boardId = boardId, title = title, color = color,
        sortOrder = sortOrder, order = order, updatedAt = updatedAt, createdAt = createdAt,
        deleted = isDeleted, archived = isArchived, syncedAt = syncedAt
    )

    private fun NBoardList.toEntity() = BoardList(
        id = id, serverId = serverId, boardId = boardId, title = title, color = color,
        sortOrder = sortOrder, order = order, createdAt = createdAt, updatedAt = updatedAt,
        isDeleted = deleted, isArchived = archived, syncedAt = syncedAt
    )
}
