/*
 * Builds the intents that widget rows and buttons send, and turns a received extras bundle back
 * into an action. Every intent stores its action name under "type". dispatch switches on that key
 * and hands the bundle to one private handler, which reads the keys the matching builder wrote.
 * Mark-done requests go to MarkDoneUtils. Open requests start MainActivity or the event activity
 * in a new task. Reload and scroll requests are posted on the default ResultBus.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.router.PathList
import app.theme.emptyAsNull
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.features.calendar.widgets.StandaloneCalendarEventInstanceActivity
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.features.timeline.TimelineItemType
import com.galnezo.reminderlist.features.timeline.toType
import com.galnezo.reminderlist.features.timeline.typeFromCode
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.toNullableInt
import com.galnezo.reminderlist.util.toNullableLong

object BroadcastActions {

    /**
     * The done flag is written under the "mark_undone" key, and handleMarkDone reads that same key
     * back as markDone, so the two must stay in step. The id key varies so the handler can tell a
     * note from a checklist item.
     */
    private fun buildMarkDoneIntent(id: String, idKey: String, done: Boolean): Intent {
        return Intent().putExtra("type", "mark_done")
            .putExtra(idKey, id)
            .putExtra("mark_undone", done)
    }

    /**
     * Adds the checklist id, parent id and parent type code on top of the mark-done extras.
     * handleMarkDone needs all of these, plus a code that typeFromCode accepts, before it acts.
     */
    fun buildChecklistItemIntent(
        checklistId: String,
        itemId: String,
        parentId: String,
        parentType: TimelineItemType,
        markDone: Boolean
    ): Intent {
        return buildMarkDoneIntent(itemId, "checklist_item_id", markDone)
            .putExtra("checklist_id", checklistId)
            .putExtra("parent_id", parentId)
            .putExtra("parent_type", parentType.toType())
    }

    fun buildMarkDoneIntentForNote(id: String, done: Boolean): Intent {
        return buildMarkDoneIntent(id, "note_id", done)
    }


    fun buildEventIntent(
        instanceId: Long,
        eventId: Long,
        startDate: Long
    ): Intent {
        // event_start_at is startDate times 1000, so 1_700_000_000 becomes 1_700_000_000_000.
        // handleOpenEvent only checks that it is present and does not pass it on.
        return Intent().putExtra("type", "open_event")
            .putExtra("instance_id", instanceId)
            .putExtra("event_id", eventId)
            .putExtra("event_start_at", startDate * 1000)
    }

    fun buildDeeplinkIntent(deeplink: String): Intent {
        return Intent().putExtra("type", "open_deeplink")
            .putExtra("deeplink", deeplink)
    }

    fun buildOpenNoteIntent(id: String): Intent {
        return Intent().putExtra("type", "open_note")
            .putExtra("note_id", id)
    }

    fun buildOpenReminderIntent(id: String): Intent {
        return Intent().putExtra("type", "open_reminder")
            .putExtra("reminder_id", id)
    }

    /**
     * Unlike the other builders, this intent names AppWidgetBroadcastReceiver as its target, so it
     * reaches dispatch when sent on its own.
     */
    fun buildScrollToTodayIntent(context: Context, widgetId: Int): Intent {
        return Intent(context, AppWidgetBroadcastReceiver::class.java)
            .putExtra("type", "scroll_to_today")
            .putExtra("widget_id", widgetId)
    }

    private fun handleMarkDone(extras: Bundle) {
        val markDone = extras.getBoolean("mark_undone", false)
        val noteId = extras.getString("note_id", "").emptyAsNull()
        // A note id takes priority: when it is present, the checklist keys are never read, even if
        // they are also set.
        if (noteId != null) {
            com.galnezo.reminderlist.broadcasts.MarkDoneUtils
                .markNoteAsDone(noteId, markDone)
            return
        }
        // The checklist path runs only when the checklist id, item id, parent id and a decodable
        // parent type are all present; any gap silently does nothing.
        val checklistId = extras.getString("checklist_id", "").emptyAsNull()
        if (checklistId != null) {
            val checklistItemId = extras.getString("checklist_item_id", "").emptyAsNull()
            if (checklistItemId != null) {
                val parentId = extras.getString("parent_id", "").emptyAsNull()
                if (parentId != null) {
                    // parent_type defaults to 0 when missing. If toNullableInt or typeFromCode
                    // returns null, the let block is skipped and nothing is marked.
                    val parentTypeCode = extras.getInt("parent_type", 0).toNullableInt()
                    parentTypeCode?.typeFromCode()?.let { parentType ->
                        com.galnezo.reminderlist.broadcasts.MarkDoneUtils
                            .markChecklistAsDone(
                                checklistId,
                                checklistItemId,
                                parentId,
                                parentType,
                                markDone
                            )
                    }
                }
            }
        }
    }

    private fun handleOpenReminder(context: Context, extras: Bundle) {
        val reminderId = extras.getString("reminder_id", "").emptyAsNull()
        if (reminderId != null) {
            logDebug { "reminder id: $reminderId" }
            // The back stack handed to MainActivity holds only the reminder details path, bundled
            // under "bundled_history".
            val path = PathList()
            path.add(ReminderDetailsPath(reminderId))

            // FLAG_ACTIVITY_NEW_TASK is required because the context here comes from a broadcast
            // receiver, not an activity.
            val intent = Intent(context, MainActivity::class.java)
                .putExtra("bundled_history", path.toBundle())
                .putExtra("type", "open_reminder")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private fun handleOpenNote(context: Context, extras: Bundle) {
        val noteId = extras.getString("note_id", "").emptyAsNull()
        if (noteId != null) {
            val path = PathList()
            path.add(NoteRoute(noteId))

            val intent = Intent(context, MainActivity::class.java)
                .putExtra("bundled_history", path.toBundle())
                .putExtra("type", "open_note")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private fun handleOpenEvent(context: Context, extras: Bundle) {
        // All three longs default to 0 when missing and must survive toNullableLong, but only the
        // instance id goes on the launched activity's intent.
        val instanceId = extras.getLong("instance_id", 0L).toNullableLong()
        if (instanceId != null) {
            val eventId = extras.getLong("event_id", 0L).toNullableLong()
            if (eventId != null) {
                val startDate = extras.getLong("event_start_at", 0L).toNullableLong()
                if (startDate != null) {
                    val intent = Intent(
                        context,
                        StandaloneCalendarEventInstanceActivity::class.java
                    )
                        .putExtra("calendar_event_instance_id", instanceId)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }
    }

    private fun handleDeeplink(context: Context, extras: Bundle) {
        val deeplink = extras.getString("deeplink", "").emptyAsNull()
        if (deeplink != null) {
            // The deeplink string is forwarded unchanged for MainActivity to interpret.
            val intent = Intent(context, MainActivity::class.java)
                .putExtra("deeplink", deeplink)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private fun handleReload(extras: Bundle) {
        // A missing widget_id reads as 0. The id is posted under the "reload" key so listeners
        // know which widget to refresh.
        val widgetId = extras.getInt("widget_id", 0)
        ResultBus.defaultBus().postResult("reload", widgetId.wrap())
    }

    private fun handleScrollToToday(extras: Bundle) {
        // The key posted here is "scroll_today", which differs from the "scroll_to_today" type
        // that routes here.
        val widgetId = extras.getInt("widget_id", 0)
        ResultBus.defaultBus().postResult("scroll_today", widgetId.wrap())
    }

    fun dispatch(context: Context, extras: Bundle) {
        // A missing type becomes an empty string. Like any unknown value, it only reaches the else
        // branch and is logged.
        val type = extras.getString("type", "")
        logDebug { "process broadcast: $type" }
        when (type) {
            "mark_done" -> handleMarkDone(extras)
            "open_reminder" -> handleOpenReminder(context, extras)
            "open_note" -> handleOpenNote(context, extras)
            "open_event" -> handleOpenEvent(context, extras)
            "open_deeplink" -> handleDeeplink(context, extras)
            "reload" -> handleReload(extras)
            "scroll_to_today" -> handleScrollToToday(extras)
            else -> logInfo { "type is not supported: $type" }
        }
    }
}
