/*
 * Converts BookmarkModel to and from a JSON object with six keys, handing each value to an adapter
 * fetched from the Moshi instance once at construction. fromJson walks the object, matches names
 * against the options table by index, and builds the model only after endObject, which is where
 * missing required keys are detected. bookmark, tags and synced_at are required and non-null;
 * checklist, sync_id and schema_version accept null or absence. toJson always emits the keys in
 * declaration order.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.db.entity.Bookmark
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BookmarkModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookmarkModel>() {
    /**
     * Indexes 0 to 5 here are the when branch numbers in fromJson; reordering one without the
     * other assigns values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bookmark", "tags",
            "checklist", "sync_id", "synced_at", "schema_version")

    private val bookmarkAdapter: JsonAdapter<Bookmark> = moshi.adapter(Bookmark::class.java,
            kotlin.collections.emptySet(), "bookmark")

    /**
     * Built from a parameterized List<String> type, so each element is read and written as a
     * string.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), kotlin.collections.emptySet(),
            "tags")

    private val nullableChecklistModelAdapter: JsonAdapter<ChecklistModel?> =
            moshi.adapter(ChecklistModel::class.java, kotlin.collections.emptySet(), "checklist")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "syncId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            kotlin.collections.emptySet(), "syncedAt")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            kotlin.collections.emptySet(), "schemaVersion")

    override fun toString(): String = "GeneratedJsonAdapter(BookmarkModel)"

    override fun fromJson(reader: JsonReader): BookmarkModel {
        var bookmark: Bookmark? = null
        var tags: List<String>? = null
        var checklist: ChecklistModel? = null
        var syncId: String? = null
        var syncedAt: Long? = null
        var schemaVersion: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown name yields -1, and both the name and its value are skipped, so extra
            // keys do not make parsing fail.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 ->
                    bookmark = bookmarkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bookmark",
                            "bookmark", reader)
                // An empty array is accepted; only a JSON null for tags is rejected here.
                1 ->
                    tags = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags",
                            reader)
                // A null checklist and an absent one both leave checklist as null.
                2 -> checklist = nullableChecklistModelAdapter.fromJson(reader)
                3 -> syncId = nullableStringAdapter.fromJson(reader)
                4 -> syncedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("syncedAt", "synced_at",
                        reader)
                5 -> schemaVersion = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // For example, {"bookmark":{...},"tags":[],"synced_at":0} builds a model with empty tags
        // and a null checklist, syncId and schemaVersion. Dropping "tags" from that input throws
        // the missingProperty error for tags.
        return BookmarkModel(
            bookmark = bookmark ?: throw Util.missingProperty("bookmark", "bookmark", reader),
            tags = tags ?: throw Util.missingProperty("tags", "tags", reader),
            checklist = checklist,
            syncId = syncId,
            syncedAt = syncedAt ?: throw Util.missingProperty("syncedAt", "synced_at", reader),
            schemaVersion = schemaVersion
        )
    }

    override fun toJson(writer: JsonWriter, value_: BookmarkModel?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in declaration order, and each nullable one goes through its adapter
        // even when the value is null.
        writer.beginObject()
        writer.name("bookmark")
        bookmarkAdapter.toJson(writer, value_.bookmark)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value_.tags)
        writer.name("checklist")
        nullableChecklistModelAdapter.toJson(writer, value_.checklist)
        writer.name("sync_id")
        nullableStringAdapter.toJson(writer, value_.syncId)
        writer.name("synced_at")
        longAdapter.toJson(writer, value_.syncedAt)
        writer.name("schema_version")
        nullableIntAdapter.toJson(writer, value_.schemaVersion)
        writer.endObject()
    }
}
