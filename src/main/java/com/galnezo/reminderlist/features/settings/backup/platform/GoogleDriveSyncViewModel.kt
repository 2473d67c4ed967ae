/*
 * Keeps the Google Drive backup screen's state up to date from the signed-in account, the
 * cloud-backup preference and the last backup time. UI actions and the "sync_completed" message
 * from ResultBus both change the private syncing flag and then call updateSyncStatus.
 * updateSyncStatus builds the login fields and decides whether to offer a manual sync. Events such
 * as StartSyncEvent and SyncConfirmation are sent to the view through sendEvent.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import com.galnezo.reminderlist.analytics.BackupEvent
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.util.hoursBetween
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import org.threeten.bp.ZonedDateTime

internal class GoogleDriveSyncViewModel(
    val loginProvider: GoogleDriveAuth,
    private val journeyLogger: JourneyLogger,
    private val preferences: AppPreferences,
) : StateViewModel<GoogleDriveState>(GoogleDriveState()) {

    /**
     * Set when a sync starts or a fresh login arrives, and read to hide the manual sync option.
     * Set back to false when a sync completes.
     */
    private var syncing = false

    init {
        val resultBus = ResultBus.instance
        // Any Boolean value counts as completion, whether true or false. The syncing flag is
        // cleared before updateSyncStatus runs, so the manual sync option can be shown again.
        addSubscription(resultBus.subscribe("sync_completed") { value ->
            if (value is Boolean) {
                syncing = false
                updateSyncStatus(false)
                emit(GoogleDriveEvent.SyncCompletedEvent)
                updateState { copy(syncInProgress = false) }
                resultBus.cancelResult("sync_completed")
            }
        })
    }

    public override fun handleAction(action: UiAction) {
        when (action) {
            is GoogleDriveAction.StartSync -> {
                syncing = true
                updateState { copy(showManualSync = false, syncInProgress = true) }
            }
            is GoogleDriveAction.ConfirmLogout -> {
                // This branch turns cloud backup on and starts a sync.
                preferences.setCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE, true)
                updateState { copy(syncInProgress = true) }
                emit(GoogleDriveEvent.StartSyncEvent)
            }
            is GoogleDriveAction.Logout -> disconnect()
            is GoogleDriveAction.Initialize -> updateSyncStatus(false)
            is GoogleDriveAction.ActivityResult -> updateSyncStatus(true)
        }
    }

    /**
     * When there is no account, or backup is off and this is not a fresh login, the screen shows
     * logged out. Otherwise it shows logged in, and manual sync is offered only when the email is
     * present, syncing is false and the elapsed hours are at least 6.
     */
    private fun updateSyncStatus(newLogin: Boolean) {
        val account = loginProvider.getSignedInAccount()
        if (account == null) {
            updateState {
                copy(
                    initialized = true,
                    loggedIn = false,
                    email = "",
                    lastSynced = null,
                    syncInProgress = false
                )
            }
            return
        }
        // A fresh login skips this check, so a newly signed-in account is shown even before the
        // preference is turned on.
        if (!newLogin && preferences.isCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE).not()) {
            updateState {
                copy(
                    initialized = true,
                    loggedIn = false,
                    email = "",
                    lastSynced = null,
                    syncInProgress = false
                )
            }
            return
        }

        if (newLogin) {
            // syncing is set before showManualSync is worked out below, so a fresh login hides the
            // manual sync option.
            syncing = true
            track(BackupEvent.connect(BackupPlatform.GOOGLE_DRIVE))
            emit(GoogleDriveEvent.SyncConfirmation(account.email.orEmpty()))
        }

        val lastSynced = journeyLogger.getLastSynced(BackupPlatform.GOOGLE_DRIVE)
        val timeElapsed = lastSynced?.let {
            ZonedDateTime.now().hoursBetween(it.zonedDateTimeFromInstant()).toInt()
        } ?: 6

        updateState {
            copy(
                initialized = true,
                loggedIn = true,
                email = account.email.orEmpty(),
                lastSynced = journeyLogger.getLastSynced(BackupPlatform.GOOGLE_DRIVE)
                    ?.zonedDateTimeFromInstant(),
                showManualSync = account.email != null && timeElapsed >= 6 && syncing.not(),
            )
        }
    }

    /**
     * The preference is turned off before updateSyncStatus runs. Even if the provider still
     * returns an account, the disabled preference makes the screen show logged out.
     */
    private fun disconnect() {
        loginProvider.signOut()

        journeyLogger.setLastSynced(BackupPlatform.GOOGLE_DRIVE, 0L)
        preferences.setCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE, false)

        updateSyncStatus(false)
        emit(GoogleDriveEvent.StopSyncEvent)

        track(BackupEvent.disconnect(BackupPlatform.GOOGLE_DRIVE))
    }

    /**
     * Applies change to the current state and publishes the result.
     */
    private fun updateState(change: GoogleDriveState.() -> GoogleDriveState) = updateState(state.change())

    private fun emit(event: GoogleDriveEvent) = sendEvent(event)

    private fun JourneyLogger.getLastSynced(platform: BackupPlatform): Long? = getLastBackupTime(platform)

    private fun JourneyLogger.setLastSynced(platform: BackupPlatform, time: Long) = setLastBackupTime(platform, time)
}
