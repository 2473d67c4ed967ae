/*
 * Holds the JSON of one backup file, converted by a Moshi-generated adapter. Every model field
 * defaults to null; type holds the BackupType typeName of the model that is filled in.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The content of one backup file: its [type] and the one model it holds.
 */
@JsonClass(generateAdapter = true)
data class SyncFile(
    @Json(name = "type") val type: String,
    @Json(name = "note") val note: NoteModel? = null,
    @Json(name = "tag") val tag: TagModel? = null,
    @Json(name = "board_list") val boardList: BoardListModel? = null,
    @Json(name = "bookmark") val bookmark: BookmarkModel? = null,
    @Json(name = "user_reminder") val reminder: UserReminderModel? = null,
    @Json(name = "checklist") val checklist: ChecklistModel? = null,
    @Json(name = "schema_version") val schemaVersion: Int? = null
)

/**
 * Another name for the reminder field, which is stored under the "user_reminder" key.
 */
val SyncFile.userReminder: UserReminderModel? get() = reminder

/**
 * Delegates to SyncFile's toJson extension.
 */
fun toJson(file: SyncFile): String = file.toJson()
