package com.galnezo.reminderlist.features.reminders

import android.content.Context

/**
 * The ReminderHandler that works through AlarmManager: canHandle sets the reminder's alarm,
 * handle cancels the alarm of an item.
 */
class AlarmReminderHandler(private val context: Context) : ReminderHandler {

    override fun canHandle(reminder: RepeatingReminder): Boolean =
        ReminderAlarmScheduler.scheduleReminder(context, reminder)

    override fun handle(item: Sized) {
        ReminderAlarmScheduler.cancelAlarm(context, item)
    }
}
