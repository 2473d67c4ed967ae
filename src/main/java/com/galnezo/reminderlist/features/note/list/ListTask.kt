/*
 * Holds one note flattened for list display, with its status, timing, priority, board list,
 * checklist, tags and reminder flags. Like ListHeaderItem, it returns its id from getLabel, so
 * task rows and header rows share one label scheme.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.HasSetTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType

data class ListTask(
  val id: String,
  val title: String,
  val description: String,
  val type: NoteType,
  val taskStatus: NoteStatus,
  val timestamp: Timestamp?,
  val priority: Priority,
  val boardList: BoardListName?,
  val checklist: ChecklistMetadata?,
  override val tags: Set<MiniTag>,
  val hasReminder: Boolean,
  val isRepeating: Boolean,
) : Labeled, HasSetTag {
  override fun getLabel(): String = id
}
