/*
 * Groups compact settings rows under one section title, kept in list order.
 */
package com.galnezo.reminderlist.features.settings

import app.theme.SnackbarMessage

data class SettingsSection(
    val title: SnackbarMessage,
    val items: List<SettingsItemSmall>
)
