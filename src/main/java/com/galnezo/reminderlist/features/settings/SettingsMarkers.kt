package com.galnezo.reminderlist.features.settings

/**
 * Marker rows of the settings list; each one is bound by its own binder in SettingsFragment.
 */
object SettingsFooterMarker

object SettingsAppName

object SettingsSocial
