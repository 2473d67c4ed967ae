/*
 * Ignores the MiniTag passed in, so tapping a preview tag has no effect.
 */
package com.galnezo.reminderlist.features.settings.themes

import com.galnezo.reminderlist.core.db.entity.MiniTag

internal object ThemePreviewTagClickHandler : (MiniTag) -> Unit {
   override fun invoke(tag: MiniTag) = Unit
}
