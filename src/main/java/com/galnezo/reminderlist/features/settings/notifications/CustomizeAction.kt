/*
 * Actions the notification settings page sends: a refresh, or an update to one option, to quick
 * add or to snooze.
 */
package com.galnezo.reminderlist.features.settings.notifications

import com.galnezo.reminderlist.core.UiActions.UiAction

internal sealed class CustomizeAction : UiAction {
    object Refresh : CustomizeAction()
    data class UpdateOption(val option: StateOption) : CustomizeAction()
    data class UpdateQuickAdd(val activated: Boolean) : CustomizeAction()
    data class UpdateSnooze(val activated: Boolean) : CustomizeAction()
}
