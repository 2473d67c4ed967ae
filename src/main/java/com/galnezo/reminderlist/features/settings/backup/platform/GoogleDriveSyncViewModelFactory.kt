/*
 * Builds GoogleDriveSyncViewModel with the app-wide auth, analytics tracker and settings
 * instances.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

internal class GoogleDriveSyncViewModelFactory : ViewModelProvider.Factory {

    /**
     * The same view model type is returned for any modelClass, so the cast only holds when
     * GoogleDriveSyncViewModel, or a supertype of it, is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GoogleDriveSyncViewModel(
            loginProvider = GoogleDriveAuth(ReflogApp.requireInstance()),
            journeyLogger = AnalyticsTracker.instance,
            preferences = SettingsPreferences.settings,
        ) as T
    }
}
