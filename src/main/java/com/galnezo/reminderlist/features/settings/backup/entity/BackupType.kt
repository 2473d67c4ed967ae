package com.galnezo.reminderlist.features.settings.backup.entity

/**
 * The kinds of items backed up, each to files of its own. [typeName] is written into the file
 * names and the files' "type" property, so a search for it finds the files of one kind; [version]
 * is the schema version of the files written now.
 */
enum class BackupType(val typeName: String, val version: Int) {
    TAG("tag", 1),
    BOARD_LIST("board_list", 1),
    NOTE("note", 1),
    USER_REMINDER("user_reminder", 1),
    BOOKMARK("bookmark", 1);

    val key: String get() = typeName

    val label: String get() = typeName

    val value: String get() = typeName

    val schemaVersion: Int get() = version
}
