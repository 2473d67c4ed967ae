/*
 * Room entity for the board_list_note table, which links notes to board lists with a Float
 * position; Moshi serializes it under the same snake_case names as the columns.
 */
package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The composite primary key lets a note appear at most once per list, and each of the three
 * indices serves lookups by one column.
 */
@JsonClass(generateAdapter = true)
@Entity(
    tableName = "board_list_note",

    primaryKeys = ["board_list_id", "note_id"],

    indices = [
        Index(name = "index_board_list_note_note_id", value = ["note_id"]),
        Index(name = "index_board_list_note_board_list_id", value = ["board_list_id"]),
        Index(name = "noref_index_list_note_order", value = ["list_order"])
    ]
)
data class BoardListNote(

    @Json(name = "note_id")
    @ColumnInfo(name = "note_id")
    val noteId: String,

    @Json(name = "board_list_id")
    @ColumnInfo(name = "board_list_id")
    val boardListId: String,

    @Json(name = "list_order")
    @ColumnInfo(name = "list_order")
    val order: Float
)
