/*
 * Holds one widget's settings (opacity, theme, font scale and a from/to date range) as a single
 * value. fromPreferences reads each setting for the given widget id, and the configuration view
 * model writes them back field by field.
 */
package com.galnezo.reminderlist.features.appwidgets.configure

import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.settings.themes.AppTheme
import com.galnezo.reminderlist.settings.prefs.AppPreferences

data class WidgetConfigurationState(
    val widgetId: Int,
    val opacity: Int,
    val theme: AppTheme,
    val fontScale: FontScale,
    val dateRangeFrom: Int,
    val dateRangeTo: Int
) {
    companion object {
        fun fromPreferences(appWidgetId: Int, preferences: AppPreferences): WidgetConfigurationState {
            val theme = preferences.getAppWidgetTheme(appWidgetId)
            val opacity = preferences.getAppWidgetOpacity(appWidgetId)
            val fontScale = preferences.getAppWidgetFontScale(appWidgetId)
            // getAppWidgetDates returns a destructurable pair; its first part becomes
            // dateRangeFrom and its second dateRangeTo.
            val (dateRangeFrom, dateRangeTo) = preferences.getAppWidgetDates(appWidgetId)

            // The constructor order differs from the read order: opacity comes before theme.
            return WidgetConfigurationState(appWidgetId, opacity, theme, fontScale, dateRangeFrom, dateRangeTo)
        }
    }
}
