/*
 * Maps the rows of a caller-supplied query into SyncedItem objects holding server_id and
 * synced_at. Columns are looked up leniently, so a query that omits either column still runs and
 * gets default values for it.
 */
package com.galnezo.reminderlist.core.db.dao;

import android.database.Cursor;

import com.galnezo.reminderlist.core.db.entity.SyncedItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncedItemDaoImpl extends SyncedItemDao {
  private final androidx.room.RoomDatabase __db;

  public SyncedItemDaoImpl(final androidx.room.RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<SyncedItem> querySyncedItems(final androidx.sqlite.db.SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, query, false, null);
    try {
      // getColumnIndex returns -1 for an absent column rather than throwing.
      final int _cursorIndexOfServerId = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "server_id");
      final int _cursorIndexOfSyncedAt = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "synced_at");
      final List<SyncedItem> _result = new ArrayList<SyncedItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SyncedItem _item;
        final int _tmpServerId;
        // A query without a server_id column gives 0 for every item.
        if (_cursorIndexOfServerId == -1) {
          _tmpServerId = 0;
        } else {
          _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        }
        final Double _tmpSyncedAt;
        // synced_at becomes null when the column is absent or holds SQL NULL; otherwise it is read
        // as a double.
        if (_cursorIndexOfSyncedAt == -1 || _cursor.isNull(_cursorIndexOfSyncedAt)) {
          _tmpSyncedAt = null;
        } else {
          _tmpSyncedAt = _cursor.getDouble(_cursorIndexOfSyncedAt);
        }
        _item = new SyncedItem(_tmpServerId,_tmpSyncedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
