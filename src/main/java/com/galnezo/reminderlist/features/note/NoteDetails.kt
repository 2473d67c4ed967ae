/*
 * Turns a Bundle into a NoteRoute: an empty note_id or a zero timestamp becomes null, and
 * extra_type is mapped only when that key is present.
 */
package com.galnezo.reminderlist.features.note

import android.os.Bundle
import app.theme.emptyAsNull
import com.galnezo.reminderlist.util.nonZeroOrNull
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant

fun Bundle.toNoteDetails() : NoteRoute {
    val extras = NoteExtras(
        type = if (containsKey("extra_type")) {
            getInt("extra_type").intToItemType()
        }else{
            null
        }
    )

    return NoteRoute(
        noteId = getString("note_id", "").emptyAsNull(),
        timestamp = getLong("timestamp", 0).nonZeroOrNull()?.zonedDateTimeFromInstant(),
        extra = extras
    )
}
