/*
 * Builds the reminder details view model for ViewModelProvider by hand, passing in the repository,
 * an alarm handler and the app-level loggers.
 */
package com.galnezo.reminderlist.features.reminders.details

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.features.reminders.AlarmReminderHandler

class ReminderDetailsViewModelFactory : androidx.lifecycle.ViewModelProvider.Factory {

    /**
     * The unchecked cast to T is needed because create ignores modelClass and builds a
     * RemindersViewModel on every call.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
        // ReflogApp.requireInstance() supplies both the argument to AlarmReminderHandler and,
        // through its dependencies, the eventLogger.
        return RemindersViewModel(
            repository = DbReminderRepository.getInstance(),
            reminderAlarmManager = AlarmReminderHandler(ReflogApp.requireInstance()),
            eventLogger = ReflogApp.requireInstance().dependencies,
            journeyLogger = com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker.instance
        ) as T
    }
}
