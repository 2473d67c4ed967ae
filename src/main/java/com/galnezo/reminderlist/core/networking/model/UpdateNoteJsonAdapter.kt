/*
 * Reads and writes UpdateNote as a JSON object with the keys note, tag_ids, reminders,
 * checklist_id and board_list. Each field goes through its own adapter, taken from the Moshi
 * instance at construction. fromJson matches keys by their position in options and collects the
 * values into local variables. It builds the object only after the closing brace, so key order in
 * the input does not matter. toJson writes all five names in a fixed order and passes null fields
 * to their adapters unchanged.
 */
package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Note
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpdateNoteJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateNote>() {

    /**
     * Each name's index here is the branch number matched in fromJson, so reordering these names
     * means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "note",
        "tag_ids",
        "reminders",
        "checklist_id",
        "board_list"
    )

    private val noteAdapter: JsonAdapter<Note> = moshi.adapter(Note::class.java, emptySet(), "note")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter<List<Int>?>(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(),
            "tags"
        )

    private val nullableListOfReminderToPushAdapter: JsonAdapter<List<ReminderToPush>?> =
        moshi.adapter<List<ReminderToPush>?>(
            Types.newParameterizedType(List::class.java, ReminderToPush::class.java),
            emptySet(),
            "reminders"
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "checklistId")

    private val nullableBoardListOrderAdapter: JsonAdapter<BoardListOrder?> =
        moshi.adapter(BoardListOrder::class.java, emptySet(), "list")

    override fun toString(): String {
        return StringBuilder(32).append("GeneratedJsonAdapter(").append("UpdateNote").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): UpdateNote {
        reader.beginObject()

        var note: Note? = null
        var tags: List<Int>? = null
        var reminders: List<ReminderToPush>? = null
        var checklistId: Int? = null
        var list: BoardListOrder? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for note is rejected at once, unlike the other four
                // fields, which keep a null.
                0 -> note = noteAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("note", "note", reader)
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                2 -> reminders = nullableListOfReminderToPushAdapter.fromJson(reader)
                3 -> checklistId = nullableIntAdapter.fromJson(reader)
                4 -> list = nullableBoardListOrderAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are consumed together with their values so that later keys can
                    // still be read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // A note key that never appeared fails here as a missing property; for example,
        // {"tag_ids":[1]} throws.
        return note?.let {
            UpdateNote(
                note = it,
                tags = tags,
                reminders = reminders,
                checklistId = checklistId,
                list = list
            )
        } ?: throw Util.missingProperty("note", "note", reader)
    }

    override fun toJson(writer: JsonWriter, value: UpdateNote?) {
        // Callers must wrap the adapter with nullSafe() to handle a null value; this method does
        // not write a JSON null itself.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("note")
        noteAdapter.toJson(writer, value.note)

        writer.name("tag_ids")
        nullableListOfIntAdapter.toJson(writer, value.tags)

        writer.name("reminders")
        nullableListOfReminderToPushAdapter.toJson(writer, value.reminders)

        writer.name("checklist_id")
        nullableIntAdapter.toJson(writer, value.checklistId)

        writer.name("board_list")
        nullableBoardListOrderAdapter.toJson(writer, value.list)

        writer.endObject()
    }
}
