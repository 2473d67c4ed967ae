package com.galnezo.reminderlist.features.timeline.actions

import com.galnezo.reminderlist.core.UiActions.UiAction
import k.b.a.t

sealed class TimelineActionEvent : UiAction {
    /**
     * The timestamp is the default date for notes, tasks and the bookmark list.
     */
    data class CreateNewItemFab(val mode: ExportType, val timestamp: t) : TimelineActionEvent()
    object ReloadAction : TimelineActionEvent()
}
