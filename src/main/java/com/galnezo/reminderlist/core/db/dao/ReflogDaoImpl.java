/*
 * Implements ReflogDaoBase over a ReflogDb by running a caller-supplied query and returning the
 * first column of its first row as an int.
 */
package com.galnezo.reminderlist.core.db.dao;

import android.database.Cursor;

import com.galnezo.reminderlist.core.db.ReflogDb;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReflogDaoImpl extends ReflogDaoBase {
  private final androidx.room.RoomDatabase __db;

  public ReflogDaoImpl(final ReflogDb __db) {
    super(__db);
    this.__db = __db;
  }

  @Override
  @SuppressWarnings({"unchecked", "deprecation"})
  public int count(final androidx.sqlite.db.SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, query, false, null);
    try {
      final int _result;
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
