/*
 * Changes whether notes are done and carries out the side effects of that change. The single-note
 * paths skip LOG notes and unchanged states, then write the new status through NoteRepository.
 * They dismiss task notifications for notes that were PENDING, post a NoteEdited event and refresh
 * app widgets. The list path completes every unfinished task in one write, dismissing each one's
 * reminder first.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteEvent2
import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.list.isCompleted
import com.galnezo.reminderlist.features.note.toggleStatus
import com.galnezo.reminderlist.features.reminders.dismiss.ReminderDismisser

class MarkTaskDoneUseCase(private val noteRepository: NoteRepository) {
  suspend fun markAsDone(id: String, upd: Boolean) {
    val item = noteRepository.loadNote(id) ?: return
    if (item.type == NoteType.LOG) return
    val isDone = item.taskStatus == NoteStatus.DONE
    // Already in the requested state
    if (isDone == upd) return
    // The status is toggled rather than set directly, so the new state comes from toggleStatus.
    // The sound plays only if the result is a completed task.
    val target = updateItemStatus(item, NoteScreen.OTHER)
    if (target != null && target.type == NoteType.TASK && target.isCompleted) {
      ReminderSounds.reminderSounds.playTaskSound()
    }
  }

  suspend fun markAsDone(items: List<Note>): List<Note> {
    // One timestamp is shared, so updated and completedAt are equal for every note in the batch.
    val now = org.threeten.bp.ZonedDateTime.now()
    val params = items.filter { it.type == NoteType.TASK && it.taskStatus != NoteStatus.DONE }
    val r = params.map { it.copy(updated = now, completedAt = now, taskStatus = NoteStatus.DONE) }
    cancelReminders(r)
    noteRepository.updateOnlyNotes(r)
    return r
  }

  private fun cancelReminders(items: List<Note>) {
    items
        .mapNotNull { it.reminder?.id }
        .forEach { ReminderDismisser.dismissReminder(it) }
  }

  suspend fun updateItemStatus(item: Note, screen: NoteScreen): Note? {
    val status = toggleStatus(item.taskStatus)
    return updateTaskStatus(item, status, screen)
  }

  suspend fun updateTaskStatus(item: Note, status: NoteStatus, screen: NoteScreen): Note? {
    if (item.type == NoteType.LOG) return null
    val isSameStatus = item.taskStatus == status
    if (isSameStatus) return null
    val updated = noteRepository.updateTaskStatus(item, status)
    // This checks the status from before the change, so notifications are dismissed only for notes
    // leaving PENDING.
    if (item.taskStatus == NoteStatus.PENDING) {
      ReminderDismisser.dismissTaskNotifications(item.id)
    }
    NoteEvent2.NoteEdited(screen, updated).notifyNoteUpdated()
    ReflogApp.requireInstance().refreshAppWidgets()
    return updated
  }
}
