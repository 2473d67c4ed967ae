/*
 * Implements BookmarkDao with SQL statements on a Room database for the bookmark table. Writes go
 * through three entity adapters and three reusable statements created in the constructor. Each
 * write runs in its own transaction that commits only if the statement returns normally. Reads
 * acquire a pooled RoomSQLiteQuery and bind arguments by position. They map each cursor row into a
 * Bookmark column by column, and a finally block closes the cursor and releases the query. Sync
 * state lives in server_id (null until pushed), updated_at, synced_at and is_deleted.
 */
package com.galnezo.reminderlist.core.db.dao;

import android.database.Cursor;

import com.galnezo.reminderlist.core.db.entity.Bookmark;
import com.galnezo.reminderlist.core.db.entity.PushedBookmark;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkDaoImpl implements BookmarkDao {
    /**
     * Database every adapter and statement is bound to; each public method asserts it is not
     * inside a suspending transaction before running its statement.
     */
    private final androidx.room.RoomDatabase db;

    /**
     * Used by insert; with INSERT OR ABORT a constraint violation aborts the statement and throws,
     * so insert's transaction is rolled back.
     */
    private final androidx.room.EntityInsertionAdapter<Bookmark> insertAdapter;
    /**
     * Used by update to rewrite all nine columns of the row whose id matches; OR REPLACE means a
     * uniqueness conflict raised by the new values deletes the other row instead of failing.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<Bookmark> updateAdapter;
    /**
     * Used by updateSynced to write only id, server_id, updated_at and synced_at, leaving title,
     * description, priority, created_at and is_deleted as they are; conflicts abort.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<PushedBookmark> pushedUpdateAdapter;
    /**
     * Reusable statements: acquire hands out the compiled statement, and release in a finally
     * block returns it for the next caller.
     */
    private final androidx.room.SharedSQLiteStatement deleteByIdStatement;
    private final androidx.room.SharedSQLiteStatement softDeleteStatement;
    private final androidx.room.SharedSQLiteStatement deleteAllStatement;

    /**
     * Creates every adapter and shared statement up front, so all methods reuse the same objects
     * for the life of this DAO.
     */
    public BookmarkDaoImpl(androidx.room.RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new androidx.room.EntityInsertionAdapter<Bookmark>(database) {
            @Override
            public String createQuery() {
                // Column order fixes the bind indices: 1 id, 2 server_id, 3 title, 4 description,
                // 5 priority, 6 created_at, 7 updated_at, 8 synced_at, 9 is_deleted.
                return "INSERT OR ABORT INTO `bookmark` (`id`,`server_id`,`title`,`description`,`priority`,`created_at`,`updated_at`,`synced_at`,`is_deleted`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Bookmark entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }

                // server_id stays NULL until the bookmark is pushed; getUnpushed selects on that
                // NULL, so binding a number here would hide the row from it.
                if (entity.getServerId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getServerId().intValue());
                }

                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }

                if (entity.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDescription());
                }

                // Primitive fields are bound directly with no null branch.
                statement.bindLong(5, entity.getPriority());
                statement.bindLong(6, entity.getCreatedAt());
                statement.bindLong(7, entity.getUpdatedAt());

                if (entity.getSyncedAt() == null) {
                    statement.bindNull(8);
                } else {
                    // synced_at is held as a Double and bound as REAL while updated_at is an
                    // integer. SQLite compares them numerically, which getPendingUpdates relies
                    // on: updated_at 1500 against synced_at 1200.0 counts as greater.
                    statement.bindDouble(8, entity.getSyncedAt());
                }

                // is_deleted is written as an integer flag; the list reads keep only rows where it
                // is 0.
                statement.bindLong(9, entity.isDeleted());
            }
        };
        this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<Bookmark>(database) {
            @Override
            public String createQuery() {
                // Ten placeholders: the nine SET values in insert order, then the WHERE id at
                // index 10.
                return "UPDATE OR REPLACE `bookmark` SET `id` = ?,`server_id` = ?,`title` = ?,`description` = ?,`priority` = ?,`created_at` = ?,`updated_at` = ?,`synced_at` = ?,`is_deleted` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Bookmark entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }

                if (entity.getServerId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getServerId().intValue());
                }

                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }

                if (entity.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDescription());
                }

                statement.bindLong(5, entity.getPriority());
                statement.bindLong(6, entity.getCreatedAt());
                statement.bindLong(7, entity.getUpdatedAt());

                if (entity.getSyncedAt() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindDouble(8, entity.getSyncedAt());
                }

                statement.bindLong(9, entity.isDeleted());

                // The WHERE id gets the same value as the SET id, so the row keeps its key and is
                // found by it. A null id matches no row, since id = NULL is never true, and update
                // then returns 0.
                if (entity.getId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getId());
                }
            }
        };
        this.pushedUpdateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<PushedBookmark>(database) {
            @Override
            public String createQuery() {
                // Five placeholders: 1 id, 2 server_id, 3 updated_at, 4 synced_at, then 5 the
                // WHERE id.
                return "UPDATE OR ABORT `bookmark` SET `id` = ?,`server_id` = ?,`updated_at` = ?,`synced_at` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, PushedBookmark entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }

                // These three are bound with no null checks, so a push always writes a server_id
                // and a synced_at. Once server_id is set the row leaves getUnpushed. It stays out
                // of getPendingUpdates until updated_at passes synced_at again: updatedAt 1200
                // with syncedAt 1200 is not pending.
                statement.bindLong(2, entity.getServerId());
                statement.bindLong(3, entity.getUpdatedAt());
                statement.bindDouble(4, entity.getSyncedAt());

                if (entity.getId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getId());
                }
            }
        };
        this.deleteByIdStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Hard delete, leaving no row for getPendingUpdates to return, unlike markDeleted.
                return "DELETE FROM bookmark where id = ?";
            }
        };
        this.softDeleteStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Soft delete that also stamps updated_at in one statement; updatedAt binds at 1
                // and id at 2.
                return "UPDATE bookmark SET is_deleted = 1, updated_at = ? WHERE id = ?";
            }
        };
        this.deleteAllStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so soft-deleted rows go too.
                return "DELETE from bookmark";
            }
        };
    }

    @Override
    public long insert(Bookmark model) {
        // Room check that throws if this blocking call is made from inside a suspending
        // transaction.
        this.db.assertNotSuspendingTransaction();
        // setTransactionSuccessful is reached only if the insert returns, so a thrown constraint
        // error makes endTransaction roll back.
        this.db.beginTransaction();
        try {
            // The returned value is the SQLite rowid of the new row, not the bookmark's string id.
            long _result = this.insertAdapter.insertAndReturnId(model);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<Bookmark> getAll() {
        // No arguments; newest updated_at first, soft-deleted rows excluded.
        androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM bookmark WHERE is_deleted = 0 ORDER BY updated_at DESC", 0);
        this.db.assertNotSuspendingTransaction();
        // false asks for the cursor not to be copied into memory first; null passes no
        // cancellation signal.
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            // Column positions are looked up by name once before the loop; a missing column throws
            // here rather than per row.
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int _cursorIndexOfPriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
            int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
            int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced_at");
            int _cursorIndexOfIsDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_deleted");

            // Presized to the row count so the loop does not regrow the list.
            List<Bookmark> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String _item_id;
                _item_id = cursor.getString(_cursorIndexOfId);
                // server_id is read through isNull because getInt on a NULL column would give a
                // number rather than null, making an unpushed bookmark look pushed.
                Integer _item_serverId = null;
                if (!cursor.isNull(_cursorIndexOfServerId)) {
                    _item_serverId = cursor.getInt(_cursorIndexOfServerId);
                }

                String _item_title;
                _item_title = cursor.getString(_cursorIndexOfTitle);
                String _item_description;
                _item_description = cursor.getString(_cursorIndexOfDescription);
                int _item_priority;
                _item_priority = cursor.getInt(_cursorIndexOfPriority);
                long _item_createdAt;
                _item_createdAt = cursor.getLong(_cursorIndexOfCreatedAt);
                long _item_updatedAt;
                _item_updatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
                // synced_at stays null when the row was never synced, matching the entity's
                // nullable Double.
                Double _item_syncedAt = null;
                if (!cursor.isNull(_cursorIndexOfSyncedAt)) {
                    _item_syncedAt = cursor.getDouble(_cursorIndexOfSyncedAt);
                }

                int _item_isDeleted;
                _item_isDeleted = cursor.getInt(_cursorIndexOfIsDeleted);
                // Constructor arguments follow the table's column order, ending with the
                // is_deleted flag.
                Bookmark _item = new Bookmark(_item_id, _item_serverId, _item_title, _item_description, _item_priority, _item_createdAt, _item_updatedAt, _item_syncedAt, _item_isDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen even when mapping a row
            // throws.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Bookmark> search(String search) {
        // Matches the term anywhere in title or description: search "milk" finds the title "Buy
        // milk" through LIKE '%milk%', and SQLite LIKE ignores ASCII case by default. A null
        // search makes both patterns NULL, so nothing matches.
        String _sql = "SELECT * FROM bookmark WHERE ((title LIKE '%' || ? || '%') OR (description LIKE '%' || ? || '%')) and is_deleted = 0";
        int _argCount = 2;
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        if (search == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, search);
        }
        // The same term is bound again for the description pattern.
        _argIndex = 2;
        if (search == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, search);
        }

        this.db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int _cursorIndexOfPriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
            int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
            int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced_at");
            int _cursorIndexOfIsDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_deleted");

            List<Bookmark> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String _item_id;
                _item_id = cursor.getString(_cursorIndexOfId);
                Integer _item_serverId = null;
                if (!cursor.isNull(_cursorIndexOfServerId)) {
                    _item_serverId = cursor.getInt(_cursorIndexOfServerId);
                }

                String _item_title;
                _item_title = cursor.getString(_cursorIndexOfTitle);
                String _item_description;
                _item_description = cursor.getString(_cursorIndexOfDescription);
                int _item_priority;
                _item_priority = cursor.getInt(_cursorIndexOfPriority);
                long _item_createdAt;
                _item_createdAt = cursor.getLong(_cursorIndexOfCreatedAt);
                long _item_updatedAt;
                _item_updatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
                Double _item_syncedAt = null;
                if (!cursor.isNull(_cursorIndexOfSyncedAt)) {
                    _item_syncedAt = cursor.getDouble(_cursorIndexOfSyncedAt);
                }

                int _item_isDeleted;
                _item_isDeleted = cursor.getInt(_cursorIndexOfIsDeleted);
                Bookmark _item = new Bookmark(_item_id, _item_serverId, _item_title, _item_description, _item_priority, _item_createdAt, _item_updatedAt, _item_syncedAt, _item_isDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clear() {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released after it ends in the
        // finally block, so it is returned even on failure.
        androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<Bookmark> getUnpushed(int limit) {
        // Batch of never-pushed, live bookmarks with no ORDER BY, so which rows fill the batch is
        // not fixed. With 120 such rows and limit 50, the call returns 50. Once updateSynced gives
        // those a server_id, the next call returns others. In SQLite a negative limit means no
        // limit.
        String _sql = "SELECT * from bookmark where server_id is null and is_deleted = 0 LIMIT ?";
        int _argCount = 1;
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);

        this.db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int _cursorIndexOfPriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
            int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
            int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced_at");
            int _cursorIndexOfIsDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_deleted");

            List<Bookmark> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String _item_id;
                _item_id = cursor.getString(_cursorIndexOfId);
                Integer _item_serverId = null;
                if (!cursor.isNull(_cursorIndexOfServerId)) {
                    _item_serverId = cursor.getInt(_cursorIndexOfServerId);
                }

                String _item_title;
                _item_title = cursor.getString(_cursorIndexOfTitle);
                String _item_description;
                _item_description = cursor.getString(_cursorIndexOfDescription);
                int _item_priority;
                _item_priority = cursor.getInt(_cursorIndexOfPriority);
                long _item_createdAt;
                _item_createdAt = cursor.getLong(_cursorIndexOfCreatedAt);
                long _item_updatedAt;
                _item_updatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
                Double _item_syncedAt = null;
                if (!cursor.isNull(_cursorIndexOfSyncedAt)) {
                    _item_syncedAt = cursor.getDouble(_cursorIndexOfSyncedAt);
                }

                int _item_isDeleted;
                _item_isDeleted = cursor.getInt(_cursorIndexOfIsDeleted);
                Bookmark _item = new Bookmark(_item_id, _item_serverId, _item_title, _item_description, _item_priority, _item_createdAt, _item_updatedAt, _item_syncedAt, _item_isDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Bookmark> getPendingUpdates(int limit) {
        // Pushed bookmarks edited after their last sync, with no is_deleted filter, so soft
        // deletions come back too. synced_at 1000 followed by markDeleted with 2000 gives 2000 >
        // 1000, and the row is returned. A NULL synced_at makes the comparison NULL, so such rows
        // never appear.
        String _sql = "SELECT * FROM bookmark where server_id is not null and updated_at > synced_at LIMIT ?";
        int _argCount = 1;
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);

        this.db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int _cursorIndexOfPriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
            int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
            int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced_at");
            int _cursorIndexOfIsDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_deleted");

            List<Bookmark> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String _item_id;
                _item_id = cursor.getString(_cursorIndexOfId);
                Integer _item_serverId = null;
                if (!cursor.isNull(_cursorIndexOfServerId)) {
                    _item_serverId = cursor.getInt(_cursorIndexOfServerId);
                }

                String _item_title;
                _item_title = cursor.getString(_cursorIndexOfTitle);
                String _item_description;
                _item_description = cursor.getString(_cursorIndexOfDescription);
                int _item_priority;
                _item_priority = cursor.getInt(_cursorIndexOfPriority);
                long _item_createdAt;
                _item_createdAt = cursor.getLong(_cursorIndexOfCreatedAt);
                long _item_updatedAt;
                _item_updatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
                Double _item_syncedAt = null;
                if (!cursor.isNull(_cursorIndexOfSyncedAt)) {
                    _item_syncedAt = cursor.getDouble(_cursorIndexOfSyncedAt);
                }

                int _item_isDeleted;
                _item_isDeleted = cursor.getInt(_cursorIndexOfIsDeleted);
                Bookmark _item = new Bookmark(_item_id, _item_serverId, _item_title, _item_description, _item_priority, _item_createdAt, _item_updatedAt, _item_syncedAt, _item_isDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public int update(Bookmark model) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle returns the rows changed, 0 when no row has the bookmark's id.
            int _total = this.updateAdapter.handle(model);
            this.db.setTransactionSuccessful();
            return _total;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int updateSynced(List<PushedBookmark> bookmarks) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The whole batch shares one transaction: handleMultiple sums the rows changed, and an
            // exception on any item rolls back every item.
            int _total = this.pushedUpdateAdapter.handleMultiple(bookmarks);
            this.db.setTransactionSuccessful();
            return _total;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int markDeleted(String bookmarkId, long updatedAt) {
        this.db.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement _stmt = this.softDeleteStatement.acquire();
        int _argIndex = 1;
        // Bind order follows the SQL text: updatedAt first, then the id.
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 2;

        if (bookmarkId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, bookmarkId);
        }

        this.db.beginTransaction();
        try {
            // Rows changed; 0 when no row has the id, in which case nothing is stamped.
            int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.softDeleteStatement.release(_stmt);
        }
    }

    @Override
    public int deleteById(String id) {
        this.db.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();

        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }

        this.db.beginTransaction();
        try {
            // Rows removed; 0 for an unknown or null id.
            int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public Bookmark getById(String bookmarkId) {
        // No is_deleted filter, so a soft-deleted bookmark is still returned; null when no row has
        // the id.
        final String _sql = "SELECT * FROM bookmark WHERE id = ? LIMIT 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;

        if (bookmarkId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookmarkId);
        }

        this.db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int _cursorIndexOfPriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
            int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
            int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced_at");
            int _cursorIndexOfIsDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_deleted");

            Bookmark _result = null;
            // Only the first row is read, and an empty cursor leaves the result null.
            if (cursor.moveToFirst()) {
                String _item_id = cursor.getString(_cursorIndexOfId);
                Integer _item_serverId = null;
                if (!cursor.isNull(_cursorIndexOfServerId)) {
                    _item_serverId = cursor.getInt(_cursorIndexOfServerId);
                }

                String _item_title = cursor.getString(_cursorIndexOfTitle);
                String _item_description = cursor.getString(_cursorIndexOfDescription);
                int _item_priority = cursor.getInt(_cursorIndexOfPriority);
                long _item_createdAt = cursor.getLong(_cursorIndexOfCreatedAt);
                long _item_updatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
                Double _item_syncedAt = null;
                if (!cursor.isNull(_cursorIndexOfSyncedAt)) {
                    _item_syncedAt = cursor.getDouble(_cursorIndexOfSyncedAt);
                }

                int _item_isDeleted = cursor.getInt(_cursorIndexOfIsDeleted);
                _result = new Bookmark(_item_id, _item_serverId, _item_title, _item_description, _item_priority, _item_createdAt, _item_updatedAt, _item_syncedAt, _item_isDeleted);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Bookmark> getByTag(String tag) {
        // The argument is compared with bookmark_tag.tag_id, so callers pass a tag's id. Bookmarks
        // without a bookmark_tag row never appear, and soft-deleted ones are dropped.
        final String _sql = "SELECT bookmark.* from bookmark INNER JOIN bookmark_tag ON bookmark.id=bookmark_tag.bookmark_id WHERE bookmark_tag.tag_id = ? AND bookmark.is_deleted = 0";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;

        if (tag == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tag);
        }

        this.db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int _cursorIndexOfPriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
            int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
            int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced_at");
            int _cursorIndexOfIsDeleted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_deleted");

            List<Bookmark> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String _item_id;
                _item_id = cursor.getString(_cursorIndexOfId);
                Integer _item_serverId = null;
                if (!cursor.isNull(_cursorIndexOfServerId)) {
                    _item_serverId = cursor.getInt(_cursorIndexOfServerId);
                }

                String _item_title;
                _item_title = cursor.getString(_cursorIndexOfTitle);
                String _item_description;
                _item_description = cursor.getString(_cursorIndexOfDescription);
                int _item_priority;
                _item_priority = cursor.getInt(_cursorIndexOfPriority);
                long _item_createdAt;
                _item_createdAt = cursor.getLong(_cursorIndexOfCreatedAt);
                long _item_updatedAt;
                _item_updatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
                Double _item_syncedAt = null;
                if (!cursor.isNull(_cursorIndexOfSyncedAt)) {
                    _item_syncedAt = cursor.getDouble(_cursorIndexOfSyncedAt);
                }

                int _item_isDeleted;
                _item_isDeleted = cursor.getInt(_cursorIndexOfIsDeleted);
                Bookmark _item = new Bookmark(_item_id, _item_serverId, _item_title, _item_description, _item_priority, _item_createdAt, _item_updatedAt, _item_syncedAt, _item_isDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        // COUNT(id) counts live rows with a non-null id; an aggregate without GROUP BY returns one
        // row even on an empty table, giving 0.
        final String _sql = "SELECT COUNT(id) from bookmark where is_deleted = 0";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            // Stays 0 if no row comes back at all.
            int _result = 0;
            if (cursor.moveToFirst()) {
                int _tmp;
                _tmp = cursor.getInt(0);
                _result = _tmp;
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getIdsByServerIds(List<Integer> ids) {
        // Builds the IN clause with one placeholder per element: ids [7, 9] gives server_id in
        // (?,?), with 7 bound at 1 and 9 at 2. ids must not be null since size() is called on it.
        // An empty list yields no placeholders and matches no rows.
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT id FROM bookmark where server_id in (");
        int _inputSize = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the element count and sizes the pooled query's bind slots.
        int _argIndex = 0 + _inputSize;
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argIndex);

        _argIndex = 1;
        for (Integer _item : ids) {
            // A null element binds NULL, which never equals a server_id, so it adds no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item.intValue());
            }
            _argIndex++;
        }
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, _statement, false, null);
        try {
            // One local id per matching row, in whatever order SQLite returns rather than the
            // input order. Server ids with no row are absent, so the list can be shorter than ids.
            List<String> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String _item;
                _item = cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }
}
