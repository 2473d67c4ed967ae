/*
 * Stand-in for the device's calendar provider (authority "com.android.calendar"), which this
 * machine has no device for. It stores calendars and events in an in-memory SQLite database and
 * answers the queries the app makes (features/calendar/sync/CalendarProvider.kt): the calendars
 * list and event instances in a time range (one instance per event; no repeat rules). Calendars
 * and events are added through insert(), as a calendar app would. Not part of the app's manifest
 * (a device has the real provider): the start's runner and the tests register it under Robolectric,
 * e.g. Robolectric.setupContentProvider(CalendarStandInProvider::class.java, CalendarContract.AUTHORITY).
 */
package com.android.providers.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Instances
import java.util.TimeZone

class CalendarStandInProvider : ContentProvider() {

    private lateinit var database: SQLiteDatabase

    override fun onCreate(): Boolean {
        database = Store(context!!).writableDatabase
        return true
    }

    override fun getType(uri: Uri): String? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = when (matcher.match(uri)) {
        CALENDARS -> database.query(CALENDARS_TABLE, projection, selection, selectionArgs, null, null, sortOrder)
        EVENTS -> database.query(EVENTS_TABLE, projection, selection, selectionArgs, null, null, sortOrder)
        INSTANCES -> {
            val segments = uri.pathSegments
            queryInstances(projection, segments[2].toLong(), segments[3].toLong(), selection, selectionArgs)
        }
        else -> null
    }

    /**
     * Every event that overlaps [begin, end) of a calendar matching [selection] (Instances.query
     * asks for visible calendars) gives one instance, with the event's id as the instance id.
     */
    private fun queryInstances(
        projection: Array<out String>?,
        begin: Long,
        end: Long,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Cursor {
        // The bounds are strict, so an event from 9:00 to 10:00 is left out of a range that begins
        // at 10:00. The device provider's begin<=? AND end>=? test includes such touching events.
        val where = "e.${Events.DTSTART} < ? AND e.${Events.DTEND} > ?" +
            (selection?.let { " AND ($it)" } ?: "")
        val args = arrayOf(end.toString(), begin.toString()) + (selectionArgs ?: emptyArray())
        // With a null projection, only these four columns come back, where the device provider
        // returns every instance column.
        val columns = projection ?: arrayOf(Instances._ID, Instances.EVENT_ID, Instances.BEGIN, Instances.END)
        val result = MatrixCursor(columns)
        database.rawQuery(
            "SELECT e.${Events._ID}, e.${Events.CALENDAR_ID}, e.${Events.TITLE}, e.${Events.DTSTART}, " +
                "e.${Events.DTEND}, e.${Events.EVENT_COLOR}, e.${Events.EVENT_TIMEZONE}, " +
                "e.${Events.ACCESS_LEVEL}, e.${Events.AVAILABILITY}, e.${Events.ALL_DAY} " +
                "FROM $EVENTS_TABLE e JOIN $CALENDARS_TABLE c ON c.${Calendars._ID} = e.${Events.CALENDAR_ID} " +
                "WHERE $where ORDER BY e.${Events.DTSTART}",
            args
        ).use { row ->
            while (row.moveToNext()) {
                // A row with no zone is read as UTC. The device provider rejects an event insert
                // without EVENT_TIMEZONE, so it has no such row.
                val zone = TimeZone.getTimeZone(row.getString(6) ?: "UTC")
                val allDay = row.getInt(9) == 1
                val values = mapOf(
                    Instances._ID to row.getLong(0),
                    Instances.EVENT_ID to row.getLong(0),
                    Instances.CALENDAR_ID to row.getLong(1),
                    Instances.TITLE to row.getString(2),
                    Instances.BEGIN to row.getLong(3),
                    Instances.END to row.getLong(4),
                    Instances.EVENT_COLOR to (if (row.isNull(5)) null else row.getInt(5)),
                    // An all-day instance runs from minute 0 to minute 1440 of its day.
                    Instances.START_MINUTE to (if (allDay) 0 else minuteOfDay(row.getLong(3), zone)),
                    Instances.END_MINUTE to (if (allDay) 1440 else minuteOfDay(row.getLong(4), zone)),
                    Instances.EVENT_TIMEZONE to zone.id,
                    Instances.ACCESS_LEVEL to (if (row.isNull(7)) null else row.getInt(7)),
                    Instances.AVAILABILITY to (if (row.isNull(8)) null else row.getInt(8)),
                )
                result.addRow(columns.map { values[it] })
            }
        }
        return result
    }

    private fun minuteOfDay(millis: Long, zone: TimeZone): Int {
        val local = millis + zone.getOffset(millis)
        return (Math.floorMod(local, DAY_MILLIS) / 60_000L).toInt()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = tableFor(uri) ?: return null
        val id = database.insert(table, null, values)
        return if (id == -1L) null else ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val table = tableFor(uri) ?: return 0
        return database.update(table, values, selection, selectionArgs)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val table = tableFor(uri) ?: return 0
        return database.delete(table, selection, selectionArgs)
    }

    /**
     * Only the bare calendars and events uris match. An id uri such as events/5 gives null here,
     * so insert fails and update and delete change nothing, where the device provider acts on that
     * row.
     */
    private fun tableFor(uri: Uri) = when (matcher.match(uri)) {
        CALENDARS -> CALENDARS_TABLE
        EVENTS -> EVENTS_TABLE
        else -> null
    }

    /**
     * The columns the app reads, under the provider's own names; an in-memory database, so each
     * process starts with no calendars.
     */
    private class Store(context: Context) : SQLiteOpenHelper(context, null, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $CALENDARS_TABLE (${Calendars._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${Calendars.ACCOUNT_NAME} TEXT, ${Calendars.CALENDAR_DISPLAY_NAME} TEXT, " +
                    "${Calendars.OWNER_ACCOUNT} TEXT, ${Calendars.CALENDAR_COLOR} INTEGER, " +
                    "${Calendars.VISIBLE} INTEGER NOT NULL DEFAULT 1, " +
                    "${Calendars.CALENDAR_ACCESS_LEVEL} INTEGER NOT NULL DEFAULT ${Calendars.CAL_ACCESS_OWNER})"
            )
            db.execSQL(
                "CREATE TABLE $EVENTS_TABLE (${Events._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${Events.CALENDAR_ID} INTEGER NOT NULL, ${Events.TITLE} TEXT, " +
                    "${Events.DTSTART} INTEGER NOT NULL, ${Events.DTEND} INTEGER NOT NULL, " +
                    "${Events.EVENT_COLOR} INTEGER, ${Events.EVENT_TIMEZONE} TEXT, " +
                    "${Events.ACCESS_LEVEL} INTEGER NOT NULL DEFAULT ${Events.ACCESS_DEFAULT}, " +
                    "${Events.AVAILABILITY} INTEGER NOT NULL DEFAULT ${Events.AVAILABILITY_BUSY}, " +
                    "${Events.ALL_DAY} INTEGER NOT NULL DEFAULT 0)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private companion object {
        const val CALENDARS_TABLE = "calendars"
        const val EVENTS_TABLE = "events"
        const val CALENDARS = 1
        const val EVENTS = 2
        const val INSTANCES = 3
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L

        val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS)
            addURI(CalendarContract.AUTHORITY, "events", EVENTS)
            addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES)
        }
    }
}
