/*
 * Builds the configuration view model with the shared settings preferences, ignoring the requested
 * class and casting the result to T unchecked.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

class ConfigurationViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ConfigurationViewModel(
            SettingsPreferences.settings
        ) as T
    }
}
