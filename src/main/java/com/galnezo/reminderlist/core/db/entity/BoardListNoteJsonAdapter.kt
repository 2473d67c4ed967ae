/*
 * Moshi adapter that converts BoardListNote to and from a JSON object with note_id, board_list_id
 * and list_order keys. fromJson streams through the object and matches each key against a prebuilt
 * options table. It gathers the three fields into nullable locals and builds the entity only after
 * endObject. toJson writes the fields in a fixed order through delegate adapters for String and
 * primitive float.
 */
package com.galnezo.reminderlist.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BoardListNoteJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BoardListNote>() {
    /**
     * The key order here fixes the indices 0, 1 and 2 that selectName returns below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("note_id", "board_list_id", "list_order")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "noteId")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType!!, emptySet(), "order")

    override fun toString(): String {
        val sb = StringBuilder(35)
        sb.append("GeneratedJsonAdapter(").append("BoardListNote").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): BoardListNote {
        reader.beginObject()
        var noteId: String? = null
        var boardListId: String? = null
        var order: Float? = null
        while (reader.hasNext()) {
            // selectName returns -1 for an unknown key; its name and value are skipped, so extra
            // fields are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a field fails at once with unexpectedNull.
                0 -> noteId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("noteId", "note_id", reader)
                1 -> boardListId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("boardListId", "board_list_id", reader)
                2 -> order = floatAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("order", "list_order", reader)
            }
        }
        reader.endObject()
        // A key missing from the object leaves its local null and fails here with missingProperty;
        // a repeated key keeps its last value.
        return BoardListNote (
                noteId = noteId ?: throw Util.missingProperty("noteId", "note_id", reader),
                boardListId = boardListId ?: throw Util.missingProperty("boardListId", "board_list_id", reader),
                order = order ?: throw Util.missingProperty("order", "list_order", reader))
    }

    override fun toJson(writer: JsonWriter, boardListNote: BoardListNote?) {
        boardListNote ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("note_id")
        stringAdapter.toJson(writer, boardListNote.noteId)

        writer.name("board_list_id")
        stringAdapter.toJson(writer, boardListNote.boardListId)

        writer.name("list_order")
        floatAdapter.toJson(writer, boardListNote.order)
        writer.endObject()
    }
}
