/*
 * Builds and reads the intents that mark reminders and notes done, and performs the updates for
 * those and for checklist items. putExtras writes an item id, a key and an undo flag; parseExtras
 * reads them back, and markItemAsDone picks a handler from the key. Each handler starts a
 * GlobalScope coroutine, so callers return before the database work finishes. The reminder and
 * checklist handlers then refresh app widgets through the ReflogApp instance.
 */
package com.galnezo.reminderlist.broadcasts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.checklist.usecase.UpdateChecklistItemUseCase
import com.galnezo.reminderlist.features.note.ItemStatus
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteEvent2
import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.list.MarkTaskDoneUseCase
import com.galnezo.reminderlist.features.reminders.NotificationAction
import com.galnezo.reminderlist.features.timeline.TimelineItemType
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.util.logError
import app.theme.emptyAsNull
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MarkDoneUtils {

    /**
     * These extra names must match the ones read in parseExtras, or markItemAsDone does nothing
     * with the intent.
     */
    fun putExtras(intent: Intent, id: String, undone: Boolean, key: String) {
        intent.apply {
            putExtra("item_id", id)
            putExtra("item_key", key)
            putExtra("mark_undone", undone)
        }
    }

    fun createIntent(context: Context, id: String, undone: Boolean, key: String): Intent {
        // Explicit intent aimed at MarkDoneBroadcastReceiver, which hands the extras back to
        // markItemAsDone.
        val intent = Intent(context, MarkDoneBroadcastReceiver::class.java)
        MarkDoneUtils.putExtras(intent, id, undone, key)
        return intent
    }

    // Returns (item id, mark-undone flag, item key), or null if the key or id is missing.
    fun parseExtras(extras: Bundle): Triple<String, Boolean, String>? {
        // An empty key or id fails the parse the same way a missing one does, and a missing undo
        // flag reads as false. Example: item_key "note", item_id "42" and no flag give
        // Triple("42", false, "note").
        val key = extras.getString("item_key")?.let { it.emptyAsNull() } ?: return null
        val id = extras.getString("item_id", "").emptyAsNull() ?: return null
        val markUndone = extras.getBoolean("mark_undone", false)
        return Triple(id, markUndone, key)
    }

    fun markItemAsDone(extras: Bundle) {
        val (id, undone, key) = parseExtras(extras) ?: return
        // Only "reminder" and "note" are handled; the undo flag is ignored for reminders, and
        // markChecklistAsDone is not reached from this path.
        when (key) {
            "reminder" -> markReminderAsDone(id)
            "note" -> markNoteAsDone(id, undone)
            else -> logError { "Invalid item key: $key" }
        }
    }

    fun markReminderAsDone(
        reminderId: String
    ) {
        val notesRepo = DbNoteRepository.getInstance()
        val remindersRepo = DbReminderRepository.getInstance()

        // Runs on Dispatchers.Default; an unknown id is logged, and nothing else changes.
        GlobalScope.launch {
            val reminder = remindersRepo.loadReminder(reminderId)

            if (reminder == null) {
                logError { "Unable to load reminder: $reminderId" }
                return@launch
            }

            // The DONE action is recorded and posted on the result bus before the branch below, so
            // both happen whether or not a note is created.
            remindersRepo.createReminderAction(reminder.id, NotificationAction.DONE)

            ResultBus.defaultBus().postResult("reminder_actioned", reminder.id.wrap())

            val now = ZonedDateTime.now()

            // Without note creation, the coroutine still refreshes widgets and stops the reminder
            // sound, the same two steps that end the other branch.
            if (!reminder.createNoteWhenDone) {
                ReflogApp.requireInstance().refreshAppWidgets()
                ReminderSounds.reminderSounds.stopSound()
                return@launch
            }

            val title = reminder.title

            // A finished task copying the reminder's title and description, passed with an empty
            // id; timestamp and created share the same now.
            val note = Note2(
                id = "",
                title = title,
                description = reminder.description,
                timestamp = Timestamp.fromTimestamp(now),
                created = now,
                type = NoteType.TASK,
                taskStatus = ItemStatus.DONE,
                priority = Priority.UNPRIORITZED,
                generatedBy = NoteKind.REMINDER,
                deleted = false
            )
            // Tags come from the reminder; the created note is then sent out as a NoteCreated
            // event so listeners learn of it.
            val createdNote = notesRepo.createNote(note, reminder.tags)
            NoteEvent2.NoteCreated(NoteScreen.OTHER, createdNote).notifyNoteUpdated()

            ReflogApp.requireInstance().refreshAppWidgets()
            ReminderSounds.reminderSounds.stopSound()
        }
    }

    fun markNoteAsDone(
        noteId: String,
        markUndone: Boolean
    ) {
        val repository = DbNoteRepository.getInstance()
        val markAsDone = MarkTaskDoneUseCase(repository)
        // Runs on the main dispatcher; markUndone is inverted, so markUndone = true passes false
        // to markAsDone.
        GlobalScope.launch(Dispatchers.Main) {
            markAsDone.markAsDone(noteId, !markUndone)
        }
    }

    fun markChecklistAsDone(
        checklistId: String,
        checklistItemId: String,
        parentId: String,
        parentType: TimelineItemType,
        uncheck: Boolean
    ) {
        val checklistRepository = DbChecklistRepository.getInstance()

        GlobalScope.launch {
            val now = ZonedDateTime.now()
            // Unchecking clears the completion time and checking sets it to now; updated is set to
            // now in both cases.
            val checkedDate = if (uncheck) null else now

            // If the item cannot be loaded, the coroutine ends without updating the item or
            // refreshing widgets.
            val modifiedItem = checklistRepository.loadChecklistItem(
                checklistItemId
            )?.copy(
                completed = !uncheck,
                updated = now,
                completedAt = checkedDate,
            ) ?: return@launch

            val useCase = UpdateChecklistItemUseCase(
                checklistRepository = checklistRepository,
                noteRepository = DbNoteRepository.getInstance()
            )
            useCase.updateChecklistItem(modifiedItem, parentId)

            ReflogApp.requireInstance().refreshAppWidgets()
            // Pending bus results are cleared only after the item update and the widget refresh
            // have finished.
            ResultBus.clearPending()
        }
    }
}
