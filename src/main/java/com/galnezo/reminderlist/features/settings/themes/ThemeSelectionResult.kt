/*
 * Pairs a chosen theme with the group slot it should fill.
 */
package com.galnezo.reminderlist.features.settings.themes

data class ThemeSelectionResult(val group: ThemeGroup, val theme: AppTheme)
