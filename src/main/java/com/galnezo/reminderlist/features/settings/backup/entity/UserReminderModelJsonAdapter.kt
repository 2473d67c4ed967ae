/*
 * Maps UserReminderModel to and from a JSON object with keys reminder, tags, sync_id, synced_at
 * and schema_version. Reading gathers each known key into a nullable local and then builds the
 * model with the plain constructor. reminder and synced_at must be present and non-null. tags,
 * sync_id and schema_version fall back to null when absent. Writing emits the five keys in the
 * same order as the options list.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.db.entity.Reminder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserReminderModelJsonAdapter(moshi: Moshi) : JsonAdapter<UserReminderModel>() {
    /**
     * selectName returns positions in this list, which the when branches 0–4 below rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reminder", "tags", "sync_id", "synced_at", "schema_version")

    private val reminderAdapter: JsonAdapter<Reminder> = moshi.adapter(
        Reminder::class.java,
        emptySet(), "reminder"
    )

    /**
     * Built from a parameterized List<String> type so elements are read as strings; a JSON null
     * gives a null list, not an empty one.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "tags"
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

    override fun toString(): String = "GeneratedJsonAdapter(UserReminderModel)"

    override fun fromJson(reader: JsonReader): UserReminderModel {
        reader.beginObject()
        var reminder: Reminder? = null
        var tags: List<String>? = null
        var syncId: String? = null
        var syncedAt: Long? = null
        var schemaVersion: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    reminder = reminderAdapter.fromJson(reader)
                    // A reminder sent as JSON null is rejected here, before the remaining keys are
                    // read.
                    if (reminder == null) {
                        throw Util.unexpectedNull(
                            "reminder",
                            "reminder", reader
                        )
                    }
                }

                // tags stays null when the key is missing, so callers cannot assume a list.
                1 -> tags = nullableListOfStringAdapter.fromJson(reader)

                2 -> syncId = nullableStringAdapter.fromJson(reader)

                3 -> {
                    syncedAt = longAdapter.fromJson(reader)
                    // A JSON null or non-numeric synced_at ends deserialization with an exception,
                    // since the timestamp has no default.
                    if (syncedAt == null) {
                        throw Util.unexpectedNull(
                            "syncedAt",
                            "synced_at", reader
                        )
                    }
                }

                4 -> schemaVersion = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Keys outside the five known names are dropped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing reminder or synced_at is detected only now, after endObject, and the reminder
        // check runs first.
        return UserReminderModel( reminder = reminder ?: throw Util.missingProperty(
            "reminder", "reminder", reader
        ), tags = tags, syncId = syncId, syncedAt = syncedAt ?: throw Util.missingProperty(
            "syncedAt", "synced_at", reader
        ), schemaVersion = schemaVersion)
    }

    /**
     * Throws on a null model instead of writing JSON null; wrap the adapter with nullSafe() to
     * allow null values.
     */
    override fun toJson(writer: JsonWriter, value_: UserReminderModel?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reminder")
        reminderAdapter.toJson(writer, value_.reminder)
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value_.tags)
        writer.name("sync_id")
        nullableStringAdapter.toJson(writer, value_.syncId)
        writer.name("synced_at")
        longAdapter.toJson(writer, value_.syncedAt)
        writer.name("schema_version")
        nullableIntAdapter.toJson(writer, value_.schemaVersion)
        writer.endObject()
    }

}
