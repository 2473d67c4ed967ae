/*
 * Chooses the activity's dark or light translucent style from the theme that the saved theme
 * settings resolve to at the moment of the call.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.app.Activity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

object ThemeApplier {

    fun applyTheme(activity: Activity) {
        val theme = SettingsPreferences.settings.themeState.resolve(activity)
        if (theme.isDark) {
            activity.setTheme(R.style.TranslucentTheme_Dark)
        } else {
            activity.setTheme(R.style.TranslucentTheme_Light)
        }
    }
}
