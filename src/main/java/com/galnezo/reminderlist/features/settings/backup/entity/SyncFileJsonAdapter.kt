/*
 * Reads and writes SyncFile as a JSON object with snake_case keys: one required type string, six
 * optional model payloads and an optional schema version. fromJson reads the object once. It
 * stores each known key in a local and clears that parameter's bit in a mask. It then calls
 * SyncFile's synthetic defaults constructor, which is looked up by reflection once and cached, so
 * absent optional keys take their declared defaults. toJson writes all eight keys in a fixed
 * order.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SyncFileJsonAdapter(moshi: Moshi) : JsonAdapter<SyncFile>() {
    /**
     * A name's position in this list is the index selectName returns, so the branches 0–7 in
     * fromJson depend on this exact order. Names not in the list yield -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "note",
        "tag",
        "board_list",
        "bookmark",
        "user_reminder",
        "checklist",
        "schema_version"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "type"
    )

    private val nullableNoteModelAdapter: JsonAdapter<NoteModel?> = moshi.adapter(
        NoteModel::class.java, emptySet(), "note"
    )

    private val nullableTagModelAdapter: JsonAdapter<TagModel?> = moshi.adapter(
        TagModel::class.java, emptySet(), "tag"
    )

    private val nullableBoardListModelAdapter: JsonAdapter<BoardListModel?> = moshi.adapter(
        BoardListModel::class.java, emptySet(), "boardList"
    )

    private val nullableBookmarkModelAdapter: JsonAdapter<BookmarkModel?> = moshi.adapter(
        BookmarkModel::class.java, emptySet(), "bookmark"
    )

    private val nullableUserReminderModelAdapter: JsonAdapter<UserReminderModel?> = moshi.adapter(
        UserReminderModel::class.java, emptySet(), "reminder"
    )

    private val nullableChecklistModelAdapter: JsonAdapter<ChecklistModel?> = moshi.adapter(
        ChecklistModel::class.java, emptySet(), "checklist"
    )

    /**
     * The boxed Integer class gives an adapter that reads and writes JSON null, which a primitive
     * int adapter would reject.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "schemaVersion"
    )

    @Volatile
    private var constructorRef: Constructor<SyncFile>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(SyncFile)"
    }

    override fun fromJson(reader: JsonReader): SyncFile {
        reader.beginObject()
        var type_: String? = null
        var note_: NoteModel? = null
        var tag_: TagModel? = null
        var boardList_: BoardListModel? = null
        var bookmark_: BookmarkModel? = null
        var reminder_: UserReminderModel? = null
        var checklist_: ChecklistModel? = null
        var schemaVersion_: Int? = null
        // Each cleared bit marks a parameter read from JSON; set bits make the constructor use its default
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type_ = stringAdapter.fromJson(reader)
                    // An explicit JSON null for type fails here, while a missing type key fails
                    // later, when the constructor arguments are built.
                    if (type_ == null) {
                        throw Util.unexpectedNull(
                            "type", "type", reader
                        )
                    }
                }

                1 -> {
                    note_ = nullableNoteModelAdapter.fromJson(reader)
                    // Each optional key clears the bit matching its parameter position, and bit 0
                    // belongs to type. For example, a file holding only type and tag leaves mask
                    // 0xfffffffb, so note, board list and the others take their defaults.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    tag_ = nullableTagModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    boardList_ = nullableBoardListModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    bookmark_ = nullableBookmarkModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    reminder_ = nullableUserReminderModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    checklist_ = nullableChecklistModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    schemaVersion_ = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                -1 -> {
                    // Unknown keys and their values are consumed and ignored instead of failing
                    // the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types must mirror SyncFile's primary constructor in order, followed by the
        // Int mask and the marker class that together select Kotlin's synthetic defaults
        // constructor.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<SyncFile> = constructorRef ?: SyncFile::class.java.getDeclaredConstructor(
            String::class.java,
            NoteModel::class.java,
            TagModel::class.java,
            BoardListModel::class.java,
            BookmarkModel::class.java,
            UserReminderModel::class.java,
            ChecklistModel::class.java,
            Int::class.javaObjectType,
            Integer.TYPE,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // The trailing null fills the marker slot. An optional key sent as JSON null and an absent
        // key both leave the local null, so only mask0 tells them apart.
        return localConstructor.newInstance(
            type_ ?: throw Util.missingProperty("type", "type", reader),
            note_,
            tag_,
            boardList_,
            bookmark_,
            reminder_,
            checklist_,
            schemaVersion_,
            mask0,
            null
        )
    }

    /**
     * Emits every key in the same order whichever payload is set. Whether pairs with null values
     * appear in the text depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: SyncFile?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("note")
        nullableNoteModelAdapter.toJson(writer, value.note)
        writer.name("tag")
        nullableTagModelAdapter.toJson(writer, value.tag)
        writer.name("board_list")
        nullableBoardListModelAdapter.toJson(writer, value.boardList)
        writer.name("bookmark")
        nullableBookmarkModelAdapter.toJson(writer, value.bookmark)
        writer.name("user_reminder")
        nullableUserReminderModelAdapter.toJson(writer, value.reminder)
        writer.name("checklist")
        nullableChecklistModelAdapter.toJson(writer, value.checklist)
        writer.name("schema_version")
        nullableIntAdapter.toJson(writer, value.schemaVersion)
        writer.endObject()
    }
}
