/*
 * Converts TagModel to and from a JSON object keyed tag, sync_id, synced_at and schema_version.
 * fromJson collects each known key into a nullable local, then calls the constructor directly with
 * every parameter, so no default mask is needed. tag and synced_at are required and fail on both
 * JSON null and absence, while sync_id and schema_version may be null or missing. toJson writes
 * the four keys in that same order.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TagModelJsonAdapter(moshi: Moshi) : JsonAdapter<TagModel>() {
    /**
     * Indexes in this list must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tag", "sync_id", "synced_at", "schema_version")

    private val tagAdapter: JsonAdapter<Tag> = moshi.adapter(
        Tag::class.java,
        emptySet(), "tag"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "syncId"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(), "syncedAt"
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "schemaVersion"
    )

    override fun toString(): String = "GeneratedJsonAdapter(TagModel)"

    override fun fromJson(reader: JsonReader): TagModel {
        reader.beginObject()
        var tag: Tag? = null
        var syncId: String? = null
        var syncedAt: Long? = null
        var schemaVersion: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tag = tagAdapter.fromJson(reader)
                    // A JSON null tag throws at once, naming both the property and the JSON key in
                    // the error.
                    if (tag == null) {
                        throw Util.unexpectedNull(
                            "tag",
                            "tag", reader
                        )
                    }
                }

                // An absent key and a JSON null both leave syncId null, and the model cannot tell
                // them apart.
                1 -> syncId = nullableStringAdapter.fromJson(reader)

                2 -> {
                    syncedAt = longAdapter.fromJson(reader)
                    if (syncedAt == null) {
                        throw Util.unexpectedNull(
                            "syncedAt",
                            "synced_at", reader
                        )
                    }
                }

                3 -> schemaVersion = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    // Extra keys are skipped, so objects carrying fields beyond these four still
                    // parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required keys are checked only after the whole object is consumed; a missing tag throws
        // before synced_at is checked.
        return TagModel( tag = tag ?: throw Util.missingProperty("tag", "tag", reader), syncId = syncId, syncedAt = syncedAt ?: throw Util.missingProperty(
            "syncedAt", "synced_at", reader
        ), schemaVersion = schemaVersion)
    }

    /**
     * Rejects a null value outright; callers that need to write null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TagModel?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tag")
        tagAdapter.toJson(writer, value_.tag)
        writer.name("sync_id")
        nullableStringAdapter.toJson(writer, value_.syncId)
        writer.name("synced_at")
        longAdapter.toJson(writer, value_.syncedAt)
        writer.name("schema_version")
        nullableIntAdapter.toJson(writer, value_.schemaVersion)
        writer.endObject()
    }

}
