/*
 * Saved theme settings. By default one AQUA theme is used, with DARK at night from 20:00 to 06:00.
 */
package com.galnezo.reminderlist.features.settings.themes

import org.threeten.bp.LocalTime

data class ThemesState(
    val mode: DisplayMode = DisplayMode.SINGLE,
    val singleTheme: AppTheme = AppTheme.AQUA,
    val dayTheme: AppTheme = AppTheme.AQUA,
    val nightTheme: AppTheme = AppTheme.DARK,
    val nightTime: Pair<LocalTime, LocalTime> = LocalTime.of(20, 0, 0) to LocalTime.of(6, 0, 0)
)
