/*
 * Data access for the gdrive_sync table, where each row links an item_id to a sync_id and records
 * a synced_at time. The constructor builds the statement adapters once: an insert that ignores
 * conflicts, an update keyed on item_id, and a pooled delete by sync_id. Writes run between
 * beginTransaction and endTransaction and commit only when setTransactionSuccessful is reached.
 * Reads take a pooled query, map cursor rows into GDriveSync objects, and close and release both
 * in finally. Every method first asserts that it is not running inside a suspending transaction.
 */
package com.galnezo.reminderlist.core.db.dao;

import android.database.Cursor;

import com.galnezo.reminderlist.core.db.entity.GDriveSync;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GDriveSyncDaoImpl implements GDriveSyncDao {
  // Database that every adapter, statement and query in this class runs against.
  private final androidx.room.RoomDatabase __db;

  private final androidx.room.EntityInsertionAdapter<GDriveSync> __insertionAdapterOfGDriveSync;

  private final androidx.room.EntityDeletionOrUpdateAdapter<GDriveSync> __updateAdapterOfGDriveSync;

  // Pooled DELETE by sync_id statement; acquire() hands out the compiled statement, and release()
  // must return it, as countByAccount does in its finally block.
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByAccountName;

  public GDriveSyncDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGDriveSync = new androidx.room.EntityInsertionAdapter<GDriveSync>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a row that clashes with a constraint be skipped rather than raise an
        // error, so the existing row stays unchanged.
        return "INSERT OR IGNORE INTO `gdrive_sync` (`item_id`,`sync_id`,`synced_at`) VALUES (?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, GDriveSync entity) {
        // Placeholders are 1-based and follow the column order of the INSERT; null strings must go
        // through bindNull.
        if (entity.getItemId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getItemId());
        }
        if (entity.getSyncId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSyncId());
        }
        // synced_at is a primitive long, so it is always bound and never null.
        statement.bindLong(3, entity.getSyncedAt());
      }
    };
    this.__updateAdapterOfGDriveSync = new androidx.room.EntityDeletionOrUpdateAdapter<GDriveSync>(__db) {
      @Override
      public String createQuery() {
        // The first three placeholders set the new values and the fourth picks the row by item_id;
        // OR REPLACE deletes any other row that clashes with a constraint so the update can go
        // through.
        return "UPDATE OR REPLACE `gdrive_sync` SET `item_id` = ?,`sync_id` = ?,`synced_at` = ? WHERE `item_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, GDriveSync entity) {
        if (entity.getItemId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getItemId());
        }
        if (entity.getSyncId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSyncId());
        }
        statement.bindLong(3, entity.getSyncedAt());
        // The item id is bound again for the WHERE clause, so the row is matched by the entity's
        // own item_id and the SET leaves that column at the same value.
        if (entity.getItemId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getItemId());
        }
      }
    };
    // The statement that clears the whole table is created but never kept
    new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from gdrive_sync";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAccountName = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from gdrive_sync WHERE sync_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertSync(final GDriveSync sync) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields the SQLite row id of the new row.
      long _result = __insertionAdapterOfGDriveSync.insertAndReturnId(sync);
      // Marking success is what commits; if the insert throws, this line is skipped and
      // endTransaction in finally rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSync(final GDriveSync sync) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() runs the UPDATE for this entity and its count of changed rows is dropped, so an
      // item_id that matches no row is a silent no-op.
      __updateAdapterOfGDriveSync.handle(sync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public GDriveSync findByAccountName(final String driveId) {
    final String _sql = "SELECT gdrive_sync.* from gdrive_sync WHERE sync_id = ?";
    // Pooled query sized for one argument; it goes back to the pool through release() in finally.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and sync_id = NULL is never true in SQL, so a null lookup
    // returns null.
    if (driveId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driveId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name, and a missing column throws rather than letting the wrong
      // field be read.
      final int _cursorIndexOfItemId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfSyncId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
      final int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final GDriveSync _result;
      // Only the first row is read; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpItemId;
        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        final String _tmpSyncId;
        _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        final long _tmpSyncedAt;
        _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
        _result = new GDriveSync(_tmpItemId,_tmpSyncId,_tmpSyncedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GDriveSync findByDriveId(final String itemId) {
    final String _sql = "SELECT gdrive_sync.* from gdrive_sync WHERE item_id = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItemId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfSyncId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
      final int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      final GDriveSync _result;
      if (_cursor.moveToFirst()) {
        final String _tmpItemId;
        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        final String _tmpSyncId;
        _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        final long _tmpSyncedAt;
        _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
        _result = new GDriveSync(_tmpItemId,_tmpSyncId,_tmpSyncedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByAccount(final String driveId) {
    __db.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAccountName.acquire();
    int _argIndex = 1;
    if (driveId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, driveId);
    }
    // The argument is bound before the transaction opens, and the shared statement is released
    // only after endTransaction, so it is free again for the next caller.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAccountName.release(_stmt);
    }
  }

  @Override
  public List<GDriveSync> findByAccounts(final List<String> itemIds) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("gdrive_sync.*");
    _stringBuilder.append(" from gdrive_sync WHERE gdrive_sync.item_id IN (");
    // A null list throws here; the SQL gets one placeholder per element, so three ids build IN
    // (?,?,?) and a query acquired with three arguments.
    final int _inputSize = itemIds.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(");");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Values are bound in list order starting at 1; a null element binds NULL and matches no row.
    for (String _item : itemIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItemId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfSyncId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
      final int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
      // Presized to the row count; when no rows match, the result is an empty list, never null.
      final List<GDriveSync> _result = new ArrayList<GDriveSync>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GDriveSync _item_1;
        final String _tmpItemId;
        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        final String _tmpSyncId;
        _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        final long _tmpSyncedAt;
        _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
        _item_1 = new GDriveSync(_tmpItemId,_tmpSyncId,_tmpSyncedAt);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
