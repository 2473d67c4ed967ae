/*
 * One-off event carrying the whole themes state after a theme has been picked.
 */
package com.galnezo.reminderlist.features.settings.themes

import com.galnezo.reminderlist.core.TransientEvents

sealed class ThemesEvent : TransientEvents.TransientEvent {
    data class UpdateTheme(val state: ThemesState) : ThemesEvent()
}
