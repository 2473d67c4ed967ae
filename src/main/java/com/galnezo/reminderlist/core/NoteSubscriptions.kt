/*
 * Lets a fragment react to notes created from the note details screen by subscribing to the
 * 'note_updated_ui' bus key. The subscription is registered through addSubscription, so it is
 * released in onDestroyView.
 */
package com.galnezo.reminderlist.core

import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteEvent2
import com.galnezo.reminderlist.features.note.NoteScreen

fun BaseFragment.subscribeForNewNote(onNewNote: (Note) -> Unit) {

    fun handleNoteResult(result: NoteEvent2.NoteCreated) {
        // Notes created from other sources are ignored, but the result is still cancelled below.
        if (result.source == NoteScreen.NOTE_DETAILS) {
            val note = result.note
            onNewNote(note)
        }
    }

    val bus = ResultBus.defaultBus()

    addSubscription(
        bus.subscribe("note_updated_ui") { value ->
            if (value is NoteEvent2.NoteCreated) {
                handleNoteResult(value)
                if (true) {
                    bus.cancelResult("note_updated_ui")
                }
            }
        }
    )
}
