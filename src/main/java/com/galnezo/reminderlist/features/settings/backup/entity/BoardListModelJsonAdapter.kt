/*
 * Reads and writes BoardListModel as a JSON object with the keys board_list, sync_id, synced_at
 * and schema_version. Each key is handled by a per-type adapter obtained from the Moshi instance
 * at construction, and the options table maps key names to the indexes used by the when branches
 * in fromJson. board_list and synced_at are required; the other two may be null or absent.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.networking.model.NBoardList
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BoardListModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BoardListModel>() {
    /**
     * The order here must match the when branches in fromJson: index 0 is board_list and 3 is
     * schema_version.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("board_list", "sync_id",
            "synced_at", "schema_version")

    private val nBoardListAdapter: JsonAdapter<NBoardList> = moshi.adapter(NBoardList::class.java,
            kotlin.collections.emptySet(), "boardList")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "syncId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            kotlin.collections.emptySet(), "syncedAt")

    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null can come back as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            kotlin.collections.emptySet(), "schemaVersion")

    override fun toString(): String = "GeneratedJsonAdapter(BoardListModel)"

    override fun fromJson(reader: JsonReader): BoardListModel {
        var boardList: NBoardList? = null
        var syncId: String? = null
        var syncedAt: Long? = null
        var schemaVersion: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their value, and a repeated key
            // overwrites the earlier value. For example,
            // {"synced_at":5,"extra":1,"board_list":{...}} yields syncedAt 5 and a null syncId and
            // schemaVersion.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 ->
                    boardList = nBoardListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardList",
                            "board_list", reader)
                1 -> syncId = nullableStringAdapter.fromJson(reader)
                2 -> syncedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("syncedAt", "synced_at",
                        reader)
                3 -> schemaVersion = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Missing required keys are detected only here, after the whole object has been consumed;
        // an explicit null was already rejected inside the loop.
        return BoardListModel(
            boardList = boardList ?: throw Util.missingProperty("boardList", "board_list", reader),
            syncId = syncId,
            syncedAt = syncedAt ?: throw Util.missingProperty("syncedAt", "synced_at", reader),
            schemaVersion = schemaVersion
        )
    }

    override fun toJson(writer: JsonWriter, value_: BoardListModel?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("board_list")
        nBoardListAdapter.toJson(writer, value_.boardList)
        writer.name("sync_id")
        nullableStringAdapter.toJson(writer, value_.syncId)
        writer.name("synced_at")
        longAdapter.toJson(writer, value_.syncedAt)
        writer.name("schema_version")
        nullableIntAdapter.toJson(writer, value_.schemaVersion)
        writer.endObject()
    }
}
