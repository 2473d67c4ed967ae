/*
 * One group of notes with the mode, value and title it was grouped under.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.features.note.Note2

data class NotesGroup<T>(
  val groupBy: ScheduleMode,
  val group: T?,
  val groupTitle: String,
  val items: List<Note2>
)
