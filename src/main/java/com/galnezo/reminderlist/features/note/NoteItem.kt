package com.galnezo.reminderlist.features.note

/**
 * A note as the sync pushes it and a board shows it among its drafts: the note model with its
 * tags, reminder, checklist and board list attached.
 */
typealias NoteItem = Note2

/**
 * Where a note came from (the user, a reminder, a calendar event...): the note's kind.
 */
typealias NoteOrigin = NoteKind
