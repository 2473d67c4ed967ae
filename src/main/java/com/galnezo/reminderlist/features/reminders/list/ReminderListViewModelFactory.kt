/*
 * Builds a ReminderListViewModel for any requested class, wiring in the shared reminder
 * repository, an alarm handler bound to the app instance and the app's dependencies. The result is
 * cast to T without a check, so it suits only ReminderListViewModel requests.
 */
package com.galnezo.reminderlist.features.reminders.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.features.reminders.AlarmReminderHandler

class ReminderListViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReminderListViewModel(
            DbReminderRepository.getInstance(),
            AlarmReminderHandler(ReflogApp.requireInstance()),
            ReflogApp.requireInstance().dependencies,
        ) as T
    }
}
