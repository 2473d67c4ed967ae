/*
 * Holds the themes screen state. At creation it loads the saved settings and listens on the
 * default result bus for a "theme_selected" result. Both actions and picked themes copy the
 * current state, publish it, and save it only if it changed. A picked theme also sends UpdateTheme
 * so the UI can react at once.
 */
package com.galnezo.reminderlist.features.settings.themes

import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

class ThemesViewModel : StateViewModel<ThemesState>(ThemesState()) {

    private val repository = SettingsPreferences.settings

    init {
        // Replaces the constructor's default state with the saved one before any action or result
        // can be applied.
        updateState(loadState())
        val timelineBus = ResultBus.defaultBus()
        addSubscription(
            timelineBus.subscribe("theme_selected") { value ->
                // Only a ThemeSelectionResult is handled; its key is removed once it was delivered
                if (value is ThemeSelectionResult) {
                    applyThemeSelection(value.group, value.theme)
                    timelineBus.cancelResult("theme_selected")
                }
            }
        )
    }

    /**
     * Any action other than these two is ignored.
     */
    override fun handleAction(action: UiActions.UiAction) {
        when (action) {
            is ThemesAction.UpdateMode -> applyState(state.copy(mode = action.mode), true)
            is ThemesAction.UpdateNightTime -> applyState(state.copy(nightTime = action.time), true)
        }
    }

    /**
     * The group decides which slot takes the theme: ALL sets singleTheme, DAY sets dayTheme, NIGHT
     * sets nightTheme.
     */
    private fun applyThemeSelection(group: ThemeGroup, theme: AppTheme) {
        val newState = when (group) {
            ThemeGroup.ALL -> state.copy(singleTheme = theme)
            ThemeGroup.DAY -> state.copy(dayTheme = theme)
            ThemeGroup.NIGHT -> state.copy(nightTheme = theme)
        }
        applyState(newState, true)
        // The event is sent after the state is published and saved, and it carries the new state
        // even when nothing changed.
        sendEvent(ThemesEvent.UpdateTheme(newState))
    }

    private fun loadState(): ThemesState {
        return repository.themeState
    }

    private fun saveState(newState: ThemesState) {
        repository.themeState = newState
    }

    /**
     * Compares the new state with the previous one before writing. Choosing the same mode twice
     * publishes the state again but writes it only once.
     */
    private fun applyState(newState: ThemesState, save: Boolean) {
        val old = state
        updateState(newState)
        if (save && old != newState) {
            saveState(newState)
        }
    }
}
