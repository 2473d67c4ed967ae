/*
 * Flips a reminder's enabled state and carries the change through storage, analytics, alarm
 * scheduling and a result broadcast, in that order.
 */
package com.galnezo.reminderlist.features.reminders

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.db.repository.ReminderRepository
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap
import org.threeten.bp.ZonedDateTime

class ReminderToggleUseCase(
    private val repository: ReminderRepository,
    private val reminderAlarmManager: ReminderHandler,
    private val eventLogger: NoticeListener,
) {
    suspend fun toggleReminder(reminder: ReminderModel): ReminderModel {
        val updatedReminder = reminder.copy(
            enabled = !reminder.enabled,
            updatedAt = ZonedDateTime.now(),
        )
        // Saved before the alarm work and the broadcast, so listeners receive a reminder that is
        // already stored.
        repository.createOrUpdateReminder(updatedReminder, emptySet(), emptySet())
        eventLogger.onNoticeShown(
            Events.toggleReminder(updatedReminder.enabled, updatedReminder.skipSync),
        )
        rescheduleAlarm(updatedReminder)
        ResultBus.defaultBus().postResult("reminder_toggled", updatedReminder.wrap())
        ResultBus.clearPending()
        return updatedReminder
    }

    fun rescheduleAlarm(reminder: ReminderModel) {
        // handle runs for every reminder, but canHandle runs only for enabled, undeleted ones.
        // Disabling or deleting therefore leaves just the handle call.
        reminderAlarmManager.handle(reminder)
        if (reminder.enabled && !reminder.deleted) {
            reminderAlarmManager.canHandle(reminder.toRepeatingReminder())
        }
    }
}
