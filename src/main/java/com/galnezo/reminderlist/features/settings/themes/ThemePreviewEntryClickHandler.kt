/*
 * A callback that takes a timeline entry and does nothing, so selecting a preview row has no
 * effect.
 */
package com.galnezo.reminderlist.features.settings.themes

import com.galnezo.reminderlist.features.timeline.TimelineEntry3 as TimelineEntry

internal object ThemePreviewEntryClickHandler : (TimelineEntry) -> Unit {
   override fun invoke(entry: TimelineEntry) = Unit
}
