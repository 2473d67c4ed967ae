package com.galnezo.reminderlist.features.note

import androidx.core.app.NotificationCompat
import app.theme.fromCharSequence
import com.galnezo.reminderlist.notifications.NotificationDoneAction
import com.galnezo.reminderlist.notifications.NotificationItem
import com.galnezo.reminderlist.notifications.NotificationPreferences

/**
 * The "pinned_notes" notification of a saved note, posted under tag "note" with id
 * note.id.hashCode() (the ones DeleteNoteUseCase cancels). A pending task gets a done action.
 * An unsaved note has none.
 */
fun toNotification(note: Note, options: NotificationPreferences): NotificationItem? {
    if (note.id.isEmpty()) return null
    val channelId = "pinned_notes"
    return NotificationItem(
        id = note.id.hashCode(),
        tag = "note",
        itemId = note.id,
        entityId = note.id,
        group = channelId,
        channelId = channelId,
        title = fromCharSequence(note.displayTitle),
        content = fromCharSequence(note.description),
        summaryText = null,
        path = NoteRoute(noteId = note.id),
        pinned = options.isChannelSilenced(channelId),
        fullScreen = false,
        priority = NotificationCompat.PRIORITY_DEFAULT,
        done = if (note.type == NoteType.TASK && note.taskStatus == NoteStatus.PENDING) NotificationDoneAction(note.id, "note") else null,
        snooze = null,
        externalAlarm = false,
    )
}
