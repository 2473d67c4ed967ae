/*
 * Implements BaseCalendarDao on a Room database for four tables: calendar accounts, per-account
 * app visibility, event instances, and per-instance statuses. Writes go through insertion or
 * update adapters, which bind entity fields to a fixed-order INSERT or UPDATE, or through reusable
 * prepared DELETE statements. Each write runs in its own transaction and commits only if no
 * exception escapes. Reads acquire a query, map cursor columns by name into entity constructors,
 * and close the cursor and release the query in a finally block. The replace methods and
 * updateAccountVisible wrap the base class's own logic in one transaction, so all its steps commit
 * or roll back together.
 */
package com.galnezo.reminderlist.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity;
import com.galnezo.reminderlist.core.db.entity.CalendarAccountVisible;
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity;
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceStatus;

import java.util.ArrayList;
import java.util.List;

public final class BaseCalendarDao_Impl extends BaseCalendarDao {
    /**
     * Every query and every begin/end transaction pair below runs on this database, including the
     * ones opened around the base-class methods.
     */
    private final RoomDatabase __db;
    /**
     * OR IGNORE means inserting a visibility row for an id that already has one leaves the stored
     * app_visible untouched and reports no error.
     */
    private final EntityInsertionAdapter<CalendarAccountVisible> __insertionAdapterOfCalendarAccountVisible;
    /**
     * OR ABORT means a duplicate account id makes the batch insert throw, which rolls back the
     * whole insertAccounts transaction.
     */
    private final EntityInsertionAdapter<CalendarAccountEntity> __insertionAdapterOfCalendarAccountEntity;
    private final EntityInsertionAdapter<CalendarEventInstanceEntity> __insertionAdapterOfCalendarEventInstanceEntity;
    /**
     * Statuses are the one entity with both an insert adapter (OR IGNORE, auto id) and an update
     * adapter keyed by id.
     */
    private final EntityInsertionAdapter<CalendarEventInstanceStatus> __insertionAdapterOfCalendarEventInstanceStatus;
    private final EntityDeletionOrUpdateAdapter<CalendarEventInstanceStatus> __updateAdapterOfCalendarEventInstanceStatus;
    /**
     * These four deletes are compiled once and shared between calls; each method acquires one,
     * binds its arguments, runs it and releases it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllAccounts;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAccountVisible;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllInstances;
    private final SharedSQLiteStatement __preparedStmtOfDeleteStatusBefore;

    public BaseCalendarDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCalendarAccountEntity = new EntityInsertionAdapter<CalendarAccountEntity>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the 1-based indices used in bind below. Changing one
                // without the other would write values into the wrong columns without any error.
                return "INSERT OR ABORT INTO `calendar_account` (`id`,`name`,`display_name`,`owner`,`color`,`system_visible`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CalendarAccountEntity value) {
                statement.bindLong(1, value.getId());
                // Android's bindString rejects null, so each nullable text field is bound as NULL
                // explicitly. The other text fields below follow the same pattern.
                if (value.getName() == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, value.getName());
                }
                if (value.getDisplayName() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, value.getDisplayName());
                }
                if (value.getOwner() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getOwner());
                }
                if (value.getColor() == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, value.getColor());
                }
                statement.bindLong(6, value.getSystemVisible());
            }
        };
        this.__insertionAdapterOfCalendarAccountVisible = new EntityInsertionAdapter<CalendarAccountVisible>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `calendar_account_visible` (`id`,`app_visible`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CalendarAccountVisible value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getAppVisible());
            }
        };
        this.__insertionAdapterOfCalendarEventInstanceEntity = new EntityInsertionAdapter<CalendarEventInstanceEntity>(__db) {
            @Override
            public String createQuery() {
                // A duplicate instance id aborts the statement, so insertInstances throws and none
                // of the batch is kept.
                return "INSERT OR ABORT INTO `calendar_event_instance` (`id`,`event_id`,`calendar_id`,`title`,`description`,`start_time`,`end_time`,`actual_start_time`,`actual_end_time`,`color`,`access`,`availability`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CalendarEventInstanceEntity value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getEventId());
                statement.bindLong(3, value.getCalendarId());
                if (value.getTitle() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getTitle());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, value.getDescription());
                }
                statement.bindLong(6, value.getStartTime());
                statement.bindLong(7, value.getEndTime());
                statement.bindLong(8, value.getActualStartTime());
                statement.bindLong(9, value.getActualEndTime());
                if (value.getColor() == null) {
                    statement.bindNull(10);
                }
                else {
                    statement.bindString(10, value.getColor());
                }
                // access and availability are boxed Integers, and null is stored as SQL NULL
                // rather than 0. This lets the readers below tell "absent" apart from a real zero.
                if (value.getAccess() == null) {
                    statement.bindNull(11);
                }
                else {
                    statement.bindLong(11, value.getAccess());
                }
                if (value.getAvailability() == null) {
                    statement.bindNull(12);
                }
                else {
                    statement.bindLong(12, value.getAvailability());
                }
            }
        };
        this.__insertionAdapterOfCalendarEventInstanceStatus = new EntityInsertionAdapter<CalendarEventInstanceStatus>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, which lets SQLite assign a fresh row id. A
                // new status can therefore be built with id 0, and insertStatus returns the real
                // id.
                return "INSERT OR IGNORE INTO `calendar_event_instance_status` (`id`,`instance_id`,`event_id`,`calendar_id`,`status`,`event_starts_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CalendarEventInstanceStatus value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getInstanceId());
                statement.bindLong(3, value.getEventId());
                statement.bindLong(4, value.getCalendarId());
                statement.bindLong(5, value.getStatus());
                statement.bindLong(6, value.getEventStartsAt());
                statement.bindLong(7, value.getUpdatedAt());
            }
        };
        this.__updateAdapterOfCalendarEventInstanceStatus = new EntityDeletionOrUpdateAdapter<CalendarEventInstanceStatus>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values collide with a unique constraint held by
                // a different row, SQLite deletes that row so this update can go through.
                return "UPDATE OR REPLACE `calendar_event_instance_status` SET `id` = ?,`instance_id` = ?,`event_id` = ?,`calendar_id` = ?,`status` = ?,`event_starts_at` = ?,`updated_at` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CalendarEventInstanceStatus value) {
                // The same getId() value fills both the SET id at 1 and the WHERE id at 8. The key
                // therefore never changes, and a status whose id is 0 or not stored matches no
                // row.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getInstanceId());
                statement.bindLong(3, value.getEventId());
                statement.bindLong(4, value.getCalendarId());
                statement.bindLong(5, value.getStatus());
                statement.bindLong(6, value.getEventStartsAt());
                statement.bindLong(7, value.getUpdatedAt());
                statement.bindLong(8, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAllAccounts = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so it empties the whole account table.
                return "delete from calendar_account";
            }
        };
        this.__preparedStmtOfDeleteAccountVisible = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from calendar_account_visible where id = ?";
            }
        };
        this.__preparedStmtOfDeleteAllInstances = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from calendar_event_instance";
            }
        };
        this.__preparedStmtOfDeleteStatusBefore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The comparison is strict. With time = 1000, a row whose event_starts_at is 1000
                // is kept, and getStatusesByInstances with since = 1000 still returns it.
                return "delete from calendar_event_instance_status WHERE event_starts_at < ?";
            }
        };
    }

    @Override
    public void deleteAccountVisible(final long id) {
        // This blocking call must not run inside a coroutine-based Room transaction; Room checks
        // that before any work starts.
        this.__db.assertNotSuspendingTransaction();
        // Acquiring hands out the shared compiled statement, or a fresh one if another caller
        // currently holds it.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAccountVisible.acquire();
        _stmt.bindLong(1, id);
        // The bind happens before the transaction starts, so only the execution itself is inside
        // begin/end.
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            // endTransaction commits only if setTransactionSuccessful ran; if executeUpdateDelete
            // threw, the delete is rolled back.
            this.__db.endTransaction();
            // The release sits in finally so the shared statement goes back for reuse even when
            // the delete fails.
            this.__preparedStmtOfDeleteAccountVisible.release(_stmt);
        }
    }

    @Override
    public void deleteAllAccounts() {
        this.__db.assertNotSuspendingTransaction();
        // No arguments are bound; the statement deletes every row in the table.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllAccounts.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllAccounts.release(_stmt);
        }
    }

    @Override
    public void deleteAllInstances() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllInstances.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllInstances.release(_stmt);
        }
    }

    @Override
    public void deleteStatusBefore(final long time) {
        this.__db.assertNotSuspendingTransaction();
        // The cutoff is bound before the transaction begins, following the same acquire, bind,
        // execute, release order as deleteAccountVisible.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteStatusBefore.acquire();
        _stmt.bindLong(1, time);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteStatusBefore.release(_stmt);
        }
    }

    @Override
    public List<CalendarAccountEntity> getAllAccounts() {
        // RoomSQLiteQuery objects come from a pool. The 0 is the number of arguments, which must
        // match the placeholders in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from calendar_account", 0);
        this.__db.assertNotSuspendingTransaction();
        // The false and null arguments ask for no in-memory copy of the cursor and no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are looked up by name, not position, so a SELECT * stays correct if the
            // table's column order changes. A missing column throws instead of reading garbage.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfSystemVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "system_visible");
            // Sizing the list from getCount avoids regrowth; an empty table gives an empty list,
            // never null.
            final List<CalendarAccountEntity> _result = new ArrayList<CalendarAccountEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                // getString returns null for a NULL column, so the nullable text fields come back
                // as null just as they were bound.
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpOwner;
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                final String _tmpColor;
                _tmpColor = _cursor.getString(_cursorIndexOfColor);
                final int _tmpSystemVisible;
                _tmpSystemVisible = _cursor.getInt(_cursorIndexOfSystemVisible);
                final CalendarAccountEntity _item = new CalendarAccountEntity(_tmpId, _tmpName, _tmpDisplayName, _tmpOwner, _tmpColor, _tmpSystemVisible);
                _result.add(_item);
            }
            return _result;
        }
        finally {
            // Closing the cursor and releasing the query back to the pool happen on every path,
            // including when an index lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CalendarAccountVisible> getAllAccountVisibles() {
        // Unlike getAllAccounts, this reads only visibility rows. Accounts with no visibility row
        // do not appear here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from calendar_account_visible", 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAppVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "app_visible");
            final List<CalendarAccountVisible> _result = new ArrayList<CalendarAccountVisible>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final int _tmpAppVisible;
                _tmpAppVisible = _cursor.getInt(_cursorIndexOfAppVisible);
                final CalendarAccountVisible _item = new CalendarAccountVisible(_tmpId, _tmpAppVisible);
                _result.add(_item);
            }
            return _result;
        }
        finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CalendarEventInstanceEntity getInstanceById(final long id) {
        // One placeholder, so the pooled query is acquired with an argument count of 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from calendar_event_instance WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
            final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendar_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfActualStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_start_time");
            final int _cursorIndexOfActualEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_end_time");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
            final int _cursorIndexOfAvailability = CursorUtil.getColumnIndexOrThrow(_cursor, "availability");
            CalendarEventInstanceEntity _result = null;
            // Only the first row is mapped. If no instance has this id, the method returns null
            // rather than throwing.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpEventId;
                _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
                final long _tmpCalendarId;
                _tmpCalendarId = _cursor.getLong(_cursorIndexOfCalendarId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                final long _tmpActualStartTime;
                _tmpActualStartTime = _cursor.getLong(_cursorIndexOfActualStartTime);
                final long _tmpActualEndTime;
                _tmpActualEndTime = _cursor.getLong(_cursorIndexOfActualEndTime);
                final String _tmpColor;
                _tmpColor = _cursor.getString(_cursorIndexOfColor);
                final Integer _tmpAccess;
                // Checking isNull first keeps a stored NULL as null; a bare getInt would turn it
                // into a number.
                if (_cursor.isNull(_cursorIndexOfAccess)) {
                    _tmpAccess = null;
                }
                else {
                    _tmpAccess = _cursor.getInt(_cursorIndexOfAccess);
                }
                final Integer _tmpAvailability;
                if (_cursor.isNull(_cursorIndexOfAvailability)) {
                    _tmpAvailability = null;
                }
                else {
                    _tmpAvailability = _cursor.getInt(_cursorIndexOfAvailability);
                }
                _result = new CalendarEventInstanceEntity(_tmpId, _tmpEventId, _tmpCalendarId, _tmpTitle, _tmpDescription, _tmpStartTime, _tmpEndTime, _tmpActualStartTime, _tmpActualEndTime, _tmpColor, _tmpAccess, _tmpAvailability);
            }
            return _result;
        }
        finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CalendarEventInstanceEntity> getInstancesInRange(final List<Long> calendarIds, final long start, final long end) {
        // The IN list is built at run time with one "?" per element, because the number of
        // calendar ids is only known per call.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select ");
        _stringBuilder.append("*");
        _stringBuilder.append(" from calendar_event_instance WHERE calendar_id in (");
        final int _inputSize = calendarIds.size();
        // An empty list yields "in ()", which SQLite treats as matching nothing, so the result is
        // an empty list.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // Only instances lying wholly inside the range are returned. One that starts before start
        // or ends after end is excluded even if it overlaps.
        _stringBuilder.append(") and start_time >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and end_time <= ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        // For example, with calendarIds [3, 7] the SQL has "?,?" and the total is 4: ids go to 1
        // and 2, start to 3, end to 4.
        final int _totalArgCount = _inputSize + 2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _totalArgCount);
        int _argIndex = 1;
        for (final Long _item : calendarIds) {
            // A null element is bound as NULL, which never equals any calendar_id, so it matches
            // no rows.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            }
            else {
                _statement.bindLong(_argIndex, _item);
            }
            ++_argIndex;
        }
        // Index bookkeeping is reset explicitly instead of trusting the loop counter, so start
        // lands right after the last id.
        _argIndex = _inputSize + 1;
        _statement.bindLong(_argIndex, start);
        _argIndex = _totalArgCount;
        _statement.bindLong(_argIndex, end);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
            final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendar_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfActualStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_start_time");
            final int _cursorIndexOfActualEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_end_time");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
            final int _cursorIndexOfAvailability = CursorUtil.getColumnIndexOrThrow(_cursor, "availability");
            // Each row is mapped the same way as in getInstanceById; the only difference is that
            // all rows are collected.
            final List<CalendarEventInstanceEntity> _result = new ArrayList<CalendarEventInstanceEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpEventId;
                _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
                final long _tmpCalendarId;
                _tmpCalendarId = _cursor.getLong(_cursorIndexOfCalendarId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                final long _tmpActualStartTime;
                _tmpActualStartTime = _cursor.getLong(_cursorIndexOfActualStartTime);
                final long _tmpActualEndTime;
                _tmpActualEndTime = _cursor.getLong(_cursorIndexOfActualEndTime);
                final String _tmpColor;
                _tmpColor = _cursor.getString(_cursorIndexOfColor);
                final Integer _tmpAccess;
                if (_cursor.isNull(_cursorIndexOfAccess)) {
                    _tmpAccess = null;
                }
                else {
                    _tmpAccess = _cursor.getInt(_cursorIndexOfAccess);
                }
                final Integer _tmpAvailability;
                if (_cursor.isNull(_cursorIndexOfAvailability)) {
                    _tmpAvailability = null;
                }
                else {
                    _tmpAvailability = _cursor.getInt(_cursorIndexOfAvailability);
                }
                final CalendarEventInstanceEntity _item_1 = new CalendarEventInstanceEntity(_tmpId, _tmpEventId, _tmpCalendarId, _tmpTitle, _tmpDescription, _tmpStartTime, _tmpEndTime, _tmpActualStartTime, _tmpActualEndTime, _tmpColor, _tmpAccess, _tmpAvailability);
                _result.add(_item_1);
            }
            return _result;
        }
        finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CalendarEventInstanceStatus> getStatusesByInstances(final List<Long> instanceIds, final long since) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select ");
        _stringBuilder.append("*");
        // Here the time bound comes first in the SQL, so since takes index 1 and the id list
        // starts at 2, the reverse of getInstancesInRange.
        _stringBuilder.append(" from calendar_event_instance_status WHERE event_starts_at >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and instance_id in (");
        final int _inputSize = instanceIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // For example, three instance ids give 4 arguments: since at 1, ids at 2, 3 and 4. An
        // empty list again matches nothing.
        final int _totalArgCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _totalArgCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, since);
        _argIndex = 2;
        for (final Long _item : instanceIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            }
            else {
                _statement.bindLong(_argIndex, _item);
            }
            ++_argIndex;
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "instance_id");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
            final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendar_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfEventStartsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "event_starts_at");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            final List<CalendarEventInstanceStatus> _result = new ArrayList<CalendarEventInstanceStatus>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final int _tmpId;
                // The status id is read with getInt, while the adapters bind it with bindLong.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final long _tmpInstanceId;
                _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId);
                final long _tmpEventId;
                _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
                final long _tmpCalendarId;
                _tmpCalendarId = _cursor.getLong(_cursorIndexOfCalendarId);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpEventStartsAt;
                _tmpEventStartsAt = _cursor.getLong(_cursorIndexOfEventStartsAt);
                final long _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                // The constructor arguments are in the same order as the columns bound by the
                // insert adapter.
                final CalendarEventInstanceStatus _item_1 = new CalendarEventInstanceStatus(_tmpId, _tmpInstanceId, _tmpEventId, _tmpCalendarId, _tmpStatus, _tmpEventStartsAt, _tmpUpdatedAt);
                _result.add(_item_1);
            }
            return _result;
        }
        finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAccountVisible(final CalendarAccountVisible calendarAccountVisible) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Because of OR IGNORE, a row whose id already exists is skipped silently and the
            // transaction still commits.
            this.__insertionAdapterOfCalendarAccountVisible.insert(calendarAccountVisible);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertAccounts(final List<CalendarAccountEntity> accounts) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is inserted inside one transaction. A single duplicate id aborts the
            // batch, and none of the accounts are kept.
            this.__insertionAdapterOfCalendarAccountEntity.insert(accounts);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertInstances(final List<CalendarEventInstanceEntity> instances) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Uses the same all-or-nothing batch as insertAccounts, but for event instances.
            this.__insertionAdapterOfCalendarEventInstanceEntity.insert(instances);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long insertStatus(final CalendarEventInstanceStatus status) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the row id SQLite assigned, or -1 when OR IGNORE skipped the row because of
            // a conflict.
            final long _result = this.__insertionAdapterOfCalendarEventInstanceStatus.insertAndReturnId(status);
            this.__db.setTransactionSuccessful();
            return _result;
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void replaceAccounts(final List<CalendarAccountEntity> accounts) {
        // This method does not assert against a coroutine transaction; it only opens a transaction
        // around the base-class logic.
        this.__db.beginTransaction();
        try {
            // Whatever the base-class method runs executes inside this transaction. The DAO calls
            // it makes open nested transactions that commit only when this outer one does.
            super.replaceAccounts(accounts);
            this.__db.setTransactionSuccessful();
        }
        finally {
            // If the base method throws, endTransaction runs without the success flag, so none of
            // its steps are kept.
            this.__db.endTransaction();
        }
    }

    @Override
    public void replaceInstances(final List<CalendarEventInstanceEntity> instances) {
        this.__db.beginTransaction();
        try {
            // Follows the same pattern as replaceAccounts: the base-class steps for instances
            // commit or roll back together.
            super.replaceInstances(instances);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateAccountVisible(final long calendarId, final int visible) {
        this.__db.beginTransaction();
        try {
            // The base-class visibility update runs atomically; any inserts or updates it makes
            // are all kept or all dropped.
            super.updateAccountVisible(calendarId, visible);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateStatus(final CalendarEventInstanceStatus status) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int _total = 0;
            // handle returns the number of rows the UPDATE changed: 1 when a status with that id
            // exists, 0 otherwise.
            _total += this.__updateAdapterOfCalendarEventInstanceStatus.handle(status);
            this.__db.setTransactionSuccessful();
            return _total;
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void replaceStatus(final CalendarEventInstanceStatus status) {
        this.__db.beginTransaction();
        try {
            // Whatever mix of insert and update the base class uses for one status, this
            // transaction makes it a single atomic change.
            super.replaceStatus(status);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
}
