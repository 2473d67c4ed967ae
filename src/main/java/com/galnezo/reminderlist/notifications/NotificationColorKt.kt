/*
 * Gives notifications an accent color from the selected theme's background resource, reading
 * settings each call.
 */
package com.galnezo.reminderlist.notifications

import android.content.Context
import androidx.core.content.ContextCompat
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

fun Context.getNotificationColor(): Int =
    ContextCompat.getColor(this, SettingsPreferences(this).getSelectedTheme().resolveBackground(this))
