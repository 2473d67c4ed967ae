/*
 * Lists the actions that CalendarSyncViewModel.handleAction accepts. PermissionChange carries the
 * three flags used to pick the permission state.
 */
package com.galnezo.reminderlist.features.calendar.sync

import com.galnezo.reminderlist.core.UiActions.UiAction

internal sealed class SyncAction : UiAction {
    object Refresh : SyncAction()
    data class PermissionChange(
        val hasPermission: Boolean,
        val addOnAvailable: Boolean,
        val trialExpired: Boolean
    ) : SyncAction()
    object SyncAgain : SyncAction()
    object StartSync : SyncAction()
    object StopSync : SyncAction()
    /**
     * id is matched against the loaded accounts' ids, and status is the wanted visibility.
     */
    data class ToggleAccountStatus(
        val id: Long,
        val status: Boolean
    ) : SyncAction()
}
