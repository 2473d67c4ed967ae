/*
 * Works out which AppTheme applies now. It uses the fixed single theme, the system dark setting,
 * or the current local time against the stored night window.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.content.Context
import app.theme.ColorResolver
import org.threeten.bp.LocalTime

fun ThemesState.resolve(context: Context): AppTheme =
    when (mode) {
        DisplayMode.SINGLE -> {
            singleTheme
        }

        DisplayMode.SYSTEM_DAY_NIGHT -> {
            if (ColorResolver.isSystemInDarkTheme(context)) nightTheme else dayTheme
        }

        DisplayMode.TIME_DAY_NIGHT -> {
            val now = LocalTime.now()
            // nightTime holds (start of night, start of day)
            val (nightStart, dayStart) = nightTime
            // If night starts before day, the window stays within one day. Otherwise it wraps
            // midnight: with the default 20:00 and 06:00, 23:00 is night and 06:00 is day. Equal
            // times always mean night.
            val isNight = if (nightStart < dayStart) {
                now >= nightStart && now < dayStart
            } else {
                now >= nightStart || now < dayStart
            }
            if (isNight) nightTheme else dayTheme
        }
    }
