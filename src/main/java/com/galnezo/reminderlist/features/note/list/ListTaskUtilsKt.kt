/*
 * Turns Note2 records into ListTask items and updates ListTask entries inside a mixed Labeled list
 * when a task or tag changes. Conversion looks up the board list name by the note's list id, while
 * updates match tasks by label and tags by id, leaving other entries as they are.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.replace
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.util.replaceWhere

val ListTask.isCompleted: Boolean get() = taskStatus == NoteStatus.DONE

val Note2.isCompleted: Boolean get() = taskStatus == NoteStatus.DONE

/**
 * boardList is null when the note has no list or boardMap lacks its listId; hasReminder and
 * isRepeating only record whether those fields are set.
 */
fun Note2.toListTask(boardMap: Map<String, BoardListName>): ListTask =
  ListTask(
    id = id,
    title = title,
    description = description,
    type = type,
    taskStatus = taskStatus,
    timestamp = timestamp,
    priority = priority,
    boardList = list?.let { boardMap[it.listId] },
    checklist = checklist,
    tags = tags,
    hasReminder = reminder != null,
    isRepeating = repeatingTaskId != null,
  )

fun List<Note2>.toListTasks(boardMap: Map<String, BoardListName>): List<ListTask> =
  map { it.toListTask(boardMap) }

/**
 * A null task returns this list unchanged; otherwise the predicate selects only ListTask entries
 * whose label equals the task's label.
 */
fun List<Labeled>.updateListTask(task: ListTask?): List<Labeled> =
  task?.let { replaceWhere(it) { it is ListTask && it.label == task.label } } ?: this

/**
 * Returns this same instance when no tag shares tag.id, so tasks without that tag are not copied.
 */
fun ListTask.updateTag(tag: MiniTag) = if (tags.any { it.id == tag.id }) copy(tags = tags.replace(tag)) else this

fun List<Labeled>.updateTags(tag: MiniTag) = map { if (it is ListTask) it.updateTag(tag) else it }
