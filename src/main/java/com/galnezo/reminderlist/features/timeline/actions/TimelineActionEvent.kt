/*
 * Events the timeline action view model handles: creating an item of a given type at a timestamp,
 * or reloading counts.
 */
package com.galnezo.reminderlist.features.timeline.actions

import com.galnezo.reminderlist.core.UiActions.UiAction
import org.threeten.bp.ZonedDateTime

sealed class TimelineActionEvent : UiAction {
    data class CreateNewItemFab(val mode: ExportType, val timestamp: ZonedDateTime) : TimelineActionEvent()
    object ReloadAction : TimelineActionEvent()
}
