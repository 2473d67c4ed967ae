/*
 * Implements SingleReminderDaoBase on a RoomDatabase: getIds lists every single_reminder id, count
 * reads an int from a caller's query, and clearCounts runs the base class's two count calls inside
 * one transaction.
 */
package com.galnezo.reminderlist.core.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SingleReminderDaoImpl extends SingleReminderDaoBase {
  private final androidx.room.RoomDatabase __db;

  public SingleReminderDaoImpl(final androidx.room.RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void clearCounts() {
    // Both count calls share this transaction, which commits only if neither throws.
    __db.beginTransaction();
    try {
      super.clearCounts();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<String> getIds() {
    final String _sql = "SELECT id FROM single_reminder";
    // Pooled query with no arguments, released in finally.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The query selects only the id, so it sits at index 0.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count(final androidx.sqlite.db.SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      // First column of the first row, or 0 when the query yields no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
