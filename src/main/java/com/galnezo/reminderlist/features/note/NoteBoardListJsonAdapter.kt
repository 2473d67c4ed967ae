/*
 * Converts NoteBoardList to and from a JSON object with the keys list_id and list_order, handing
 * each value to Moshi's String and Float adapters. Reading walks the object once and matches names
 * by index in options. The result is built only after endObject, so a missing key is reported
 * after the whole object has been read.
 */
package com.galnezo.reminderlist.features.note

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NoteBoardListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NoteBoardList>() {
    /**
     * Indexes here match the when branches in fromJson, where 0 is list_id and 1 is list_order, so
     * reordering these names breaks decoding.
     */
    private val options = JsonReader.Options.of("list_id", "list_order")
    private val stringAdapter = moshi.adapter<String>(
        String::class.java, emptySet(),
        NoteBoardList::listId.name
    )
    private val floatAdapter = moshi.adapter<Float>(
        Float::class.java, emptySet(),
        NoteBoardList::order.name
    )

    override fun fromJson(reader: JsonReader): NoteBoardList? {
        var listId: String? = null
        var order: Float? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null throws here at once, while an absent key throws
                // missingProperty after the loop; if a key repeats, the last value wins.
                0 -> listId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(NoteBoardList::listId.name, "list_id", reader)
                1 -> order = floatAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(NoteBoardList::order.name, "list_order", reader)
                else -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return NoteBoardList(
            listId ?: throw Util.missingProperty(
                NoteBoardList::listId.name,
                "list_id", reader),
            order ?: throw Util.missingProperty(
                NoteBoardList::order.name,
                "list_order", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NoteBoardList?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("list_id")
        stringAdapter.toJson(writer, value.listId)
        writer.name("list_order")
        floatAdapter.toJson(writer, value.order)
        writer.endObject()
    }

    override fun toString(): String =
        StringBuilder(35)
            .append("GeneratedJsonAdapter(")
            .append("NoteBoardList")
            .append(')').toString()

}
