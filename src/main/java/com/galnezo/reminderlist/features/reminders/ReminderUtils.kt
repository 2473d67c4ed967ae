/*
 * Runs at app start to schedule alarms for stored repeating and note reminders, and then saves a
 * default daily reminder once. Both reminder lists share one counter of alarms set successfully,
 * and that counter limits further canHandle calls. The default reminder is gated by a settings
 * flag, which is set only after the reminder is saved.
 */
package com.galnezo.reminderlist.features.reminders

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.config.remote.FeatureFlags
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.core.db.repository.ReminderRepository
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.logDebug
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.LocalTime

object ReminderUtils {
    /**
     * Cap on alarms set in one start-up pass, shared by repeating and note reminders.
     */
    private const val MAX_REMINDERS_TO_SET = 450

    suspend fun setupAlarmsOnAppStart(context: Context) {
        val reminderHandler = AlarmReminderHandler(context)
        val dbReminderRepository: ReminderRepository = DbReminderRepository.getInstance()

        val now = ZonedDateTime.now()
        var remindersAdded = 0
        val repeatingReminders = dbReminderRepository.getRepeatingReminders(now, false)
        repeatingReminders.forEach { reminder ->
            reminderHandler.handle(reminder)
            // The cap is checked before counting, so a reminder is still tried while the count is
            // 450 or lower. Only a true result from canHandle is counted.
            if (reminder.enabled && !reminder.deleted && remindersAdded <= MAX_REMINDERS_TO_SET) {
                val isSet = reminderHandler.canHandle(reminder.toRepeatingReminder())
                if (isSet) {
                    remindersAdded++
                }
            }
        }

        val singleRepeatingReminders = dbReminderRepository.getNoteReminders(now)
        singleRepeatingReminders.forEach { reminder ->
            logDebug { "Add note reminder: $reminder" }
            reminderHandler.handle(reminder)
            // Note reminders skip the enabled and deleted checks that repeating reminders get.
            if (remindersAdded <= MAX_REMINDERS_TO_SET) {
                val isSet = reminderHandler.canHandle(reminder.toRepeatingReminder())
                if (isSet) {
                    remindersAdded++
                }
            }
        }

        logDebug { "Total reminders added: $remindersAdded" }
        val preferences = SettingsPreferences.settings
        if (!preferences.isDefaultReminderAdded()) {
            // The feature flag picks the night or morning variant, and that choice is reported
            // through onResult before the reminder is built.
            val showNightReminder = FeatureFlags.getInstance().isEnabled("daily_reminder_morning_night")
            ReflogApp.requireInstance().dependencies.onResult(
                key = "daily_reminder",
                value = if (showNightReminder) "night" else "morning",
            )
            val weekStart = ReflogApp.requireInstance().getWeekStart()
            // The weekly flags are read with Monday first, so this enables Monday to Friday at
            // 09:00.
            val reminder = ReminderModel(
                id = "",
                title = context.getString(R.string.daily_reminder_default_title),
                description = context.getString(R.string.daily_reminder_default_content),
                repeatMode = Recurrence.WEEKLY,
                secondsOfDay = LocalTime.of(9, 0),
                metadata = ReminderMetadata.defaultFor(weekStart).copy(
                    weekly = listOf(1,1,1,1,1,0,0),
                ),
                tags = emptySet(),
                enabled = true,
                startDate = now.toLocalDate(),
                endTimestamp = null,
                createdAt = now,
                updatedAt = now,
                deleted = false,
                createNoteWhenDone = false,
                showInTimeline = false,
                skipSync = true,
            )
            val reminderToCreate = if (showNightReminder) {
                // The night variant runs Monday to Thursday plus Sunday, at 21:00.
                reminder.copy(
                    title = context.getString(R.string.daily_reminder_default_night_title),
                    description = context.getString(R.string.daily_reminder_default_night_content),
                    secondsOfDay = LocalTime.of(21, 0),
                    metadata = ReminderMetadata.defaultFor(weekStart).copy(
                        weekly = listOf(1,1,1,1,0,0,1),
                    ),
                )
            } else {
                reminder
            }
            // Saved after both scheduling loops, so this call sets no alarm for the new reminder.
            dbReminderRepository.createOrUpdateReminder(reminderToCreate, emptySet(), emptySet())
            // Set only after the save returns, so a failed save leaves the default to be tried
            // again on the next start.
            preferences.setDefaultReminderAdded(true)
        }
    }
}
