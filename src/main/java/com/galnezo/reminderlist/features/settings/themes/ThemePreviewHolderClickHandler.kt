/*
 * Ignores whatever Screen it is given, so preview rows open nothing.
 */
package com.galnezo.reminderlist.features.settings.themes

import app.router.Screen

internal object ThemePreviewHolderClickHandler : (Screen<*>) -> Unit {
   override fun invoke(screen: Screen<*>) = Unit
}
