/*
 * Holds only a bookmark's string id; NoteState keeps one as its optional bookmark.
 */
package com.galnezo.reminderlist.features.note

data class BookmarkMetaData(val id: String)
