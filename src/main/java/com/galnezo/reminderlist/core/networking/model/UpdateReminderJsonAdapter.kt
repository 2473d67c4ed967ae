/*
 * Reads and writes UpdateReminder as a JSON object with the keys reminder and tag_ids, each
 * handled by an adapter taken from Moshi at construction. fromJson collects the fields in any
 * order and builds the result after endObject. toJson writes both names in a fixed order.
 */
package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Reminder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpdateReminderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateReminder>() {

    /**
     * A name's position here is the selectName result: 0 for reminder, 1 for tag_ids.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("reminder", "tag_ids")

    private val reminderAdapter: JsonAdapter<Reminder> =
        moshi.adapter(Reminder::class.java, emptySet(), "reminder")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter<List<Int>?>(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(),
            "tags"
        )

    override fun toString(): String {
        return StringBuilder(36).append("GeneratedJsonAdapter(").append("UpdateReminder").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): UpdateReminder {
        reader.beginObject()

        var reminder: Reminder? = null
        var tags: List<Int>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A reminder that is present but null throws right away, while a null tag_ids
                // simply stays null.
                0 -> reminder = reminderAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("reminder", "reminder", reader)
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                -1 -> {
                    // Unrecognized keys are skipped together with their values, so an extra id
                    // field is ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // If no reminder key was seen, missingProperty is thrown; for example, {"tag_ids":[2]} on
        // its own fails.
        return reminder?.let {
            UpdateReminder(
                reminder = it,
                tags = tags
            )
        } ?: throw Util.missingProperty("reminder", "reminder", reader)
    }

    override fun toJson(writer: JsonWriter, value: UpdateReminder?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("reminder")
        reminderAdapter.toJson(writer, value.reminder)

        writer.name("tag_ids")
        nullableListOfIntAdapter.toJson(writer, value.tags)

        writer.endObject()
    }
}
