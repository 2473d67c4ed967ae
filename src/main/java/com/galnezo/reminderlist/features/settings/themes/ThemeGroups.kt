/*
 * Filters themes into day, night or all groups by isDark alone, and maps group ids to groups.
 */
package com.galnezo.reminderlist.features.settings.themes

object ThemeGroups {

    fun themesIn(group: ThemeGroup) = when (group) {
        ThemeGroup.ALL -> AppTheme.values().toList()
        ThemeGroup.DAY -> AppTheme.values().filter { !it.isDark }
        ThemeGroup.NIGHT -> AppTheme.values().filter { it.isDark }
    }

    /**
     * Unknown ids fall back to ALL.
     */
    fun toGroup(id: Int) = when (id) {
        2 -> ThemeGroup.NIGHT
        1 -> ThemeGroup.DAY
        else -> ThemeGroup.ALL
    }
}
