package com.galnezo.reminderlist.features.note;

public final class NoteStateFactory {
    /**
     * Returns a target by id when the id is set, else one built from the
     * remaining values.
     */
    public static NoteRequest.NoteTarget create(
        String noteId,
        String bookmarkId,
        String listId,
        org.threeten.bp.ZonedDateTime date,
        NoteExtras extras
    ) {
        // A non-null id takes precedence, and the bookmark, list, date and extras are ignored even
        // if they are set.
        if (noteId != null) {
            return new NoteRequest.NoteTarget.LoadNote(noteId);
        }
        return new NoteRequest.NoteTarget.NewNote(date, bookmarkId, listId, extras);
    }
}
