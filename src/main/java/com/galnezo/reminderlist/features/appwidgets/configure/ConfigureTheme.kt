/*
 * Pairs an app theme with whether it is the chosen option.
 */
package com.galnezo.reminderlist.features.appwidgets.configure

import com.galnezo.reminderlist.features.settings.themes.AppTheme

data class ConfigureTheme(val theme: AppTheme, val selected: Boolean)
