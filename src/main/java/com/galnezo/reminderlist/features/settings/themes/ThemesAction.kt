/*
 * User actions on the themes screen: change the display mode, or replace the night window given as
 * night start and day start.
 */
package com.galnezo.reminderlist.features.settings.themes

import com.galnezo.reminderlist.core.UiActions
import org.threeten.bp.LocalTime

sealed class ThemesAction : UiActions.UiAction {
    data class UpdateMode(val mode: DisplayMode) : ThemesAction()
    data class UpdateNightTime(val time: Pair<LocalTime, LocalTime>) : ThemesAction()
}
