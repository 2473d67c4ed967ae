/*
 * Holds the widget settings being edited so they survive activity recreation. loadState reads them
 * from preferences for a widget id and caches the result, setState replaces the cache as the user
 * edits, and saveState writes the cache back and logs an analytics event. saveState does nothing
 * until loadState or setState has run.
 */
package com.galnezo.reminderlist.features.appwidgets.configure

import androidx.lifecycle.ViewModel
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

class TimelineWidgetConfigureViewModel : ViewModel() {
    private var currentState: WidgetConfigurationState? = null

    fun loadState(appWidgetId: Int): WidgetConfigurationState {
        val currentState = this.currentState
        // The cache is reused only for the same widget id; a different id reloads from preferences
        // and drops any unsaved edits.
        if (currentState != null && currentState.widgetId == appWidgetId) return currentState

        val newState = WidgetConfigurationState.fromPreferences(appWidgetId, SettingsPreferences.settings)
        this.currentState = newState
        return newState
    }

    fun setState(state: WidgetConfigurationState) {
        currentState = state
    }

    fun saveState(showThemeForceWarning: Boolean): Boolean {
        // Returns false when no state has been loaded or set.
        val currentState = this.currentState ?: return false
        val prefsManager = SettingsPreferences.settings

        prefsManager.setAppWidgetFontScale(currentState.widgetId, currentState.fontScale)
        // The theme is written only when it is light or the flag is true; otherwise the stored
        // theme stays unchanged while the other settings are still saved.
        if (currentState.theme.isLight || showThemeForceWarning) {
            prefsManager.setAppWidgetTheme(currentState.widgetId, currentState.theme)
        }
        prefsManager.setAppWidgetOpacity(currentState.widgetId, currentState.opacity)
        prefsManager.setAppWidgetDates(currentState.widgetId, currentState.dateRangeFrom, currentState.dateRangeTo)
        // The event is sent after all writes and records only theme and opacity.
        track(Events.widgetSettingsApplied(currentState.theme, currentState.opacity))

        return true
    }
}
