/*
 * Describes a note being created, deleted or edited from a given screen, and broadcasts that
 * change through the default result bus.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap

sealed class NoteEvent2 private constructor(val source: NoteScreen, val note: Note2) {

    /**
     * Posts the same wrapped event twice, under note_updated and then under note_updated_ui.
     */
    fun notifyNoteUpdated() {
        ResultBus.defaultBus().postResult("note_updated", this.wrap())
        ResultBus.defaultBus().postResult("note_updated_ui", this.wrap())
    }

    class NoteCreated(source: NoteScreen, note: Note2) : NoteEvent2(source, note)

    class NoteDeleted(source: NoteScreen, note: Note2) : NoteEvent2(source, note)

    class NoteEdited(source: NoteScreen, note: Note2) : NoteEvent2(source, note)
}
