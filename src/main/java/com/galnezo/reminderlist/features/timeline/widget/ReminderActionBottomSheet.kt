/*
 * Builds and shows a bottom sheet of actions for one reminder on the timeline. show creates the
 * sheet from the layout through BottomSheetFactory, lets bindActions fill in the title and wire up
 * the options, and only then shows the dialog. Each option does its work and then dismisses the
 * sheet. Navigation is left to the goTo callback supplied by the caller.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import app.router.Screen
import app.theme.show as showView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.broadcasts.MarkDoneUtils
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.notifications.CancelNotificationItem
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.notifications.ReminderNotifier
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

object ReminderActionBottomSheet {

    private fun bindActions(sheet: BottomSheetDialog, context: Context, goTo: (Screen<*>) -> Unit, reminderEntry: TimelineEntry3.ReminderEntry) {
        sheet.findViewById<TextView>(R.id.reminder_title)?.text = reminderEntry.title

        // Read once per sheet. The done and pin options are visible only when the entry's date
        // equals this value, so an entry dated tomorrow hides both.
        val today = LocalDate.now()

        val optionDone = sheet.findViewById<View>(R.id.option_done)
        optionDone?.let { opt ->
            opt.showView(reminderEntry.date == today)
            opt.setOnClickListener {
                MarkDoneUtils.markReminderAsDone(reminderEntry.reminderId)
                // The reminder id's hashCode is the numeric id, paired with the "reminders" string
                // and the id itself, so the same reminder always yields the same cancel request.
                val item = CancelNotificationItem(reminderEntry.reminderId.hashCode(), "reminders", reminderEntry.reminderId)
                NotificationHelper.cancelNotification(ReflogApp.requireInstance(), item)
                sheet.dismiss()
            }
        }

        val optionPinNotification = sheet.findViewById<View>(R.id.option_pin_notification)
        optionPinNotification?.let { opt ->
            opt.showView(reminderEntry.date == today)
            opt.setOnClickListener {
                // The reschedule runs in a coroutine so the click handler returns at once; the
                // sheet is dismissed without waiting for it to finish.
                GlobalScope.launch {
                    ReminderNotifier.reschedule(context, reminderEntry.reminderId, false, false, false)
                }
                sheet.dismiss()
            }
        }

        // Unlike the two options above, the details option's visibility is not tied to the entry's
        // date here.
        ViewBinder.setOnClick(sheet, R.id.option_details) {
            goTo(ReminderDetailsPath(reminderEntry.reminderId))
            sheet.dismiss()
        }
    }

    fun show(context: Context, goTo: (Screen<*>) -> Unit, entry: TimelineEntry3.ReminderEntry) {
        val sheet = BottomSheetFactory.create(context, R.layout.timeline_reminder_actions_bottom_sheet_layout)
        bindActions(sheet, context, goTo, entry)
        sheet.show()
    }
}
