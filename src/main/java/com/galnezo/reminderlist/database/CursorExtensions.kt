/*
 * Cursor and ContentValues helpers. Reads by index return null instead of failing on SQL NULL or a
 * mismatched storage type. Reads by column name resolve the index first, and the put helpers copy
 * a named column of the cursor's current row into ContentValues.
 */
package com.galnezo.reminderlist.database

import android.content.ContentValues
import android.database.Cursor

/**
 * Null also comes back when the stored type is not integer, so a text value "5" gives null rather
 * than 5.
 */
fun Cursor.getIntOrNull(index: Int): Int? {
    return if (isNull(index) || Cursor.FIELD_TYPE_INTEGER != getType(index)) {
        null
    } else getInt(index)
}

fun Cursor.getStringOrNull(index: Int): String? {
    return if (isNull(index) || Cursor.FIELD_TYPE_STRING != getType(index)) {
        null
    } else getString(index)
}

/**
 * The column must be present; getColumnIndex returns -1 for an unknown name.
 */
fun Cursor.getIntColumn(column: String): Int {
    val columnIndex = getColumnIndex(column)
    return getInt(columnIndex)
}

fun ContentValues.putIntColumn(cursor:Cursor, column:String) {
    put(column, cursor.getIntColumn(column))
}

fun ContentValues.putStringColumn(cursor:Cursor, column:String) {
    put(column, cursor.getStringColumn(column))
}



fun Cursor.getStringColumn(column: String): String? {
    val columnIndex = getColumnIndex(column)
    return getString(columnIndex)
}
