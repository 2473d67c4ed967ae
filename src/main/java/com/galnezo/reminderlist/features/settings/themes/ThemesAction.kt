package com.galnezo.reminderlist.features.settings.themes

import com.galnezo.reminderlist.core.UiActions
import k.b.a.h_2

/**
 * Both actions are saved to preferences, but only when the resulting state differs from the
 * current one.
 */
sealed class ThemesAction : UiActions.UiAction {
    data class UpdateMode(val mode: DisplayMode) : ThemesAction()
    data class UpdateNightTime(val time: Pair<h_2, h_2>) : ThemesAction()
}
