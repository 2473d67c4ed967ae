package com.galnezo.reminderlist.features.settings.themes

import k.b.a.h_2

data class ThemesState(
    val mode: DisplayMode = DisplayMode.SINGLE,
    val singleTheme: AppTheme = AppTheme.AQUA,
    val dayTheme: AppTheme = AppTheme.AQUA,
    val nightTheme: AppTheme = AppTheme.DARK,
    val nightTime: Pair<h_2, h_2> = h_2.I(20, 0, 0) to h_2.I(6, 0, 0)
)
