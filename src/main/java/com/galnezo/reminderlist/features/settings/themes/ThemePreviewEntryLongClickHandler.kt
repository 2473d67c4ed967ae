/*
 * Takes a timeline entry and ignores it, so the preview's status-update callback has no effect.
 */
package com.galnezo.reminderlist.features.settings.themes

import com.galnezo.reminderlist.features.timeline.TimelineEntry3 as TimelineEntry

internal object ThemePreviewEntryLongClickHandler : (TimelineEntry) -> Unit {
   override fun invoke(entry: TimelineEntry) = Unit
}
