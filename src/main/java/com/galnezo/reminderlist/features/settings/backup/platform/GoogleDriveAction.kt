/*
 * Actions the fragment sends to the view model: Initialize on view creation, ActivityResult after
 * sign-in, StartSync, and both logout choices.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class GoogleDriveAction : UiAction {
    object Initialize : GoogleDriveAction()
    object ActivityResult : GoogleDriveAction()
    object StartSync : GoogleDriveAction()
    object Logout : GoogleDriveAction()
    object ConfirmLogout : GoogleDriveAction()
}
