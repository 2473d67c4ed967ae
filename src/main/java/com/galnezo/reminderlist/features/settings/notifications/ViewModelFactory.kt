/*
 * Builds the notifications view model from a NotificationRepository on the app instance;
 * modelClass is ignored and the result is cast to T without a check.
 */
package com.galnezo.reminderlist.features.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.notifications.NotificationRepository

class ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NotificationsViewModel(NotificationRepository(ReflogApp.requireInstance())) as T
    }
}
