/*
 * Builds a bottom sheet of actions for one calendar event instance, from either a timeline entry
 * or a CalendarEventInstanceInfo. Both entry points map their source into EventInfo, and
 * bindContent fills in the text and wires the option views to an Action callback. The timeline
 * path turns each action into a TimelineAction dispatch. The createActionSheet path calls
 * CalendarNoteSync directly in a main-thread coroutine, then clears ResultBus pending results,
 * refreshes app widgets and dismisses the sheet.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import app.theme.show
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.calendar.sync.displayTitle
import com.galnezo.reminderlist.features.calendar.sync.formatStartLabel
import com.galnezo.reminderlist.features.calendar.sync.isAllDay
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.calendar.sync.CalendarNoteSync
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.timeline.TimelineAction
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.openCalendarEventDetails
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

object CalendarEventsActionBottomSheet {

    /**
     * These are the choices reported back to the caller. The details option is handled entirely
     * inside bindContent.
     */
    private enum class Action {
        MARK_AS_DONE, CREATE_TASK
    }

    /**
     * timeSeconds is in seconds and is scaled to milliseconds only when details are opened. Both
     * builders set isAllDay to true only when the event starts today, and it controls whether the
     * convert and done options are shown.
     */
    private class EventInfo(
        val eventId: Long,
        val title: String, val startAt: ZonedDateTime,
        val timeSeconds: Long,
        val time: String,
        val calendarName: String,
        val isAllDay: Boolean
    )

    private fun bindContent(
        sheet: BottomSheetDialog,
        context: Context,
        info: EventInfo,
        onAction: (Action) -> Unit
    ) {
        val currentDate = LocalDate.now()

        /**
         * Each lookup uses ?., so a layout missing one of these views skips that step instead of
         * throwing.
         */
        sheet.findViewById<TextView>(R.id.title)?.text = info.title

        /**
         * When startAt.toLocalDate() equals currentDate the label reads generic_today, otherwise a month-day
         * date, followed by a bullet and the time label.
         */
        sheet.findViewById<TextView>(R.id.calendar_time)?.text = String.format(
            "%s \u2022 %s",
            if (currentDate == info.startAt.toLocalDate()) context.getString(R.string.generic_today)
            else DateFormatter.getInstance().formatMonthDay(info.startAt),
            info.time
        )

        sheet.findViewById<TextView>(R.id.calendar_name)?.text = info.calendarName

        sheet.findViewById<View>(R.id.option_convert_task)?.apply {
            // The convert and done options share the same flag, so they are either both visible or
            // both hidden.
            show(info.isAllDay)
            setOnClickListener { onAction(Action.CREATE_TASK) }
        }
        sheet.findViewById<View>(R.id.option_done)?.apply {
            show(info.isAllDay)
            setOnClickListener { onAction(Action.MARK_AS_DONE) }
        }

        /**
         * The details option is always wired. For example, timeSeconds 1,700,000,000 is passed on
         * as 1,700,000,000,000 ms.
         */
        ViewBinder.setOnClick(sheet, R.id.option_details) {
            context.openCalendarEventDetails(info.eventId, info.timeSeconds * 1000)
            sheet.dismiss()
        }
    }

    private fun bindEvent(
        sheet: BottomSheetDialog,
        context: Context,
        dispatch: (UiAction) -> Unit,
        event: TimelineEntry3.EventInstanceEntry
    ) {
        // For timeline entries, the two actions are offered only when the event starts today and
        // its entry has supportsActions set.
        val info = EventInfo(
            eventId = event.eventId,
            title = event.title,
            startAt = event.startAt,
            timeSeconds = event.actualStartAt,
            time = event.metadata,
            calendarName = event.calendarName,
            isAllDay = event.startAt.toLocalDate() == LocalDate.now() && event.supportsActions
        )

        // The sheet is dismissed after either dispatch, so one sheet sends at most one action per
        // tap sequence.
        bindContent(sheet, context, info) { action ->
            when (action) {
                Action.CREATE_TASK -> dispatch(TimelineAction.CreateTaskFromEvent(event))
                Action.MARK_AS_DONE -> dispatch(TimelineAction.MarkCalendarEventAsDone(event))
            }

            sheet.dismiss()
        }
    }

    fun createActionSheet(
        context: Context,
        instance: CalendarEventInstanceInfo,
        useCase: CalendarNoteSync
    ): BottomSheetDialog {
        // Here the action flag comes from instance.isAllDay() together with a start date of today,
        // and the title and time label are formatted from the instance.
        val info = EventInfo(
            eventId = instance.eventId,
            title = instance.displayTitle(context),
            startAt = instance.start,
            timeSeconds = instance.actualStart,
            time = instance.formatStartLabel(DateFormatter.getInstance()),
            calendarName = instance.calendarName,
            isAllDay = instance.start.toLocalDate() == LocalDate.now() && instance.isAllDay()
        )

        // Unlike showActionSheet, this returns the sheet unshown, so the caller must call show().
        val sheet = BottomSheetFactory.create(
            context,
            R.layout.timeline_cal_event_actions_bottom_sheet_layout
        )
        bindContent(sheet, context, info) { action ->
            GlobalScope.launch(Dispatchers.Main) {
                when (action) {
                    Action.CREATE_TASK -> {
                        // Both actions create a note from the event, PENDING here and DONE below,
                        // and then set the instance status to true.
                        useCase.createNoteFromEvent(instance, NoteStatus.PENDING)
                        useCase.updateInstanceStatus(instance, true)
                    }

                    Action.MARK_AS_DONE -> {
                        useCase.createNoteFromEvent(instance, NoteStatus.DONE)
                        useCase.updateInstanceStatus(instance, true)
                    }
                }

                // These steps run after the note work, whichever action was chosen, and the sheet
                // is dismissed last.
                ResultBus.clearPending()
                ReflogApp.requireInstance().refreshAppWidgets()

                sheet.dismiss()
            }
        }

        return sheet
    }

    fun showActionSheet(
        context: Context,
        dispatch: (UiAction) -> Unit,
        event: TimelineEntry3.EventInstanceEntry
    ) {
        // Builds, binds and shows the sheet in a single call, with actions going through dispatch.
        val sheet = BottomSheetFactory.create(
            context,
            R.layout.timeline_cal_event_actions_bottom_sheet_layout
        )

        bindEvent(sheet, context, dispatch, event)

        sheet.show()
    }
}
