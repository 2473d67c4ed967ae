package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.fromEvent

/**
 * The private constructor limits subclasses to the three nested ones.
 */
sealed class NoteEvent2 private constructor(val source: NoteScreen, val note: Note2) {

    /**
     * Posts the same event twice, under "note_updated" and "note_updated_ui", in that order.
     */
    fun notifyNoteUpdated() {
        ResultBus.timelineBusLazy.post("note_updated", this.fromEvent())
        ResultBus.timelineBusLazy.post("note_updated_ui", this.fromEvent())
    }

    class NoteCreated(source: NoteScreen, note: Note2) : NoteEvent2(source, note)

    class NoteDeleted(source: NoteScreen, note: Note2) : NoteEvent2(source, note)

    class NoteEdited(source: NoteScreen, note: Note2) : NoteEvent2(source, note)
}
