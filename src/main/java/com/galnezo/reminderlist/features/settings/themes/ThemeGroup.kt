package com.galnezo.reminderlist.features.settings.themes

/**
 * The set of themes a selector offers. id travels in ThemeSelectorScreen.groupId (ThemeGroups.toGroup maps it back).
 */
enum class ThemeGroup(val id: Int) {
    ALL(0),
    DAY(1),
    NIGHT(2)
}
