/*
 * Drives the calendar sync screen. UI actions arrive at handleAction and go to methods that build
 * a new CalendarSyncState, save the on/off choice in settings, schedule or cancel
 * CalendarSyncWorker, and reload or delete stored calendar data through DbCalendarRepository. The
 * state's permission field gates most of this work: accounts load only while it is SYNC_STARTED,
 * and SyncAgain is dropped otherwise. Each path that changes calendar data ends with
 * notifyCalendarChanged, which clears ResultBus pending results, restarts the timeline and posts
 * an invalidation result.
 */
package com.galnezo.reminderlist.features.calendar.sync

import android.annotation.SuppressLint
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.DbCalendarRepository
import com.galnezo.reminderlist.features.calendar.sync.workmanager.CalendarSyncWorker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.withDelay

internal class CalendarSyncViewModel : StateViewModel<CalendarSyncState>(
    CalendarSyncState()
) {
    private val accountLoader = CalendarAccountLoader()
    private val repository = DbCalendarRepository.getInstance()
    /**
     * Holds the saved sync flag, which onPermissionChanged reads and withSyncStatus writes.
     */
    private val syncPreferences = SettingsPreferences.settings

    override fun handleAction(action: UiAction) {
        when (action) {
            is SyncAction.Refresh -> refreshState()
            is SyncAction.PermissionChange -> onPermissionChanged(action)
            is SyncAction.StartSync -> startSync(again = false)
            is SyncAction.SyncAgain -> {
                // A refresh is only acted on while sync is running, and the action is ignored in
                // any other permission state.
                if (state.permission == SyncState.SYNC_STARTED) {
                    startSync(again = true)
                }
            }
            is SyncAction.StopSync -> stopSync()
            is SyncAction.ToggleAccountStatus -> toggleAccountStatus(action.id, action.status)
        }
    }

    private fun refreshState() {
        // Only marks the state as initialized. Permission and accounts are filled in later by
        // PermissionChange and the account-loading paths.
        updateState(state.copy(initialized = true))
    }

    private fun onPermissionChanged(action: SyncAction.PermissionChange) {
        val hasPermission = action.hasPermission
        val addOnAvailable = action.addOnAvailable
        val trialExpired = action.trialExpired
        val isLocalSyncEnabled = syncPreferences.isCalendarSyncEnabled()

        // Branches are checked in order, so missing permission wins over everything and an
        // available add-on ignores trialExpired. For example, permission granted with no add-on
        // and an unexpired trial falls through to SYNC_STOPPED.
        val permissionStatus = when {
            !hasPermission -> SyncState.MISSING_PERMISSION
            addOnAvailable -> {
                if (isLocalSyncEnabled) SyncState.SYNC_STARTED else SyncState.SYNC_STOPPED
            }
            trialExpired -> SyncState.FREE_TRIAL_EXPIRED
            addOnAvailable && isLocalSyncEnabled -> SyncState.SYNC_STARTED
            else -> SyncState.SYNC_STOPPED
        }

        // Sync permission state change
        val previousStatus = state.permission
        val updatedState = state.copy(permission = permissionStatus)
        updateState(updatedState)

        // If permission changed to SYNC_STARTED, load accounts immediately
        if (permissionStatus != previousStatus &&
            permissionStatus == SyncState.SYNC_STARTED) {
            loadAccounts()
        }
    }

    private fun startSync(again: Boolean) {
        // withSyncStatus saves the flag and flips permission, and accounts are nulled so no list
        // shows until loadAccounts fills it. If permission is neither started nor stopped, the
        // state stays as it was and loadAccounts exits early.
        updateState(withSyncStatus(isActive = true).copy(
            accounts = null
        ))
        loadAccounts()
        // The worker is enqueued only on the first start. SyncAgain keeps the existing schedule
        // and instead sends ClearFocus after withDelay(800).
        if (!again) {
            CalendarSyncWorker.enqueue(ReflogApp.requireInstance())
            track(Events.calendarSyncStartedEvent)
        } else {
            track(Events.calendarSyncRefreshedEvent)
            withDelay(800) { sendEvent(CalendarSyncResult.ClearFocus) }
        }
        notifyCalendarChanged()
    }

    @SuppressLint("MissingPermission")
    private fun loadAccounts() {
        launch {
            // Checked inside the coroutine, so it sees the state as it is when the block runs,
            // after startSync's updateState.
            if (state.permission != SyncState.SYNC_STARTED) return@launch
            accountLoader.sync()
            // Accounts are read back from the repository only after accountLoader.sync() finishes,
            // and then listeners are told to reload calendar events.
            updateState(state.copy(accounts = repository.getAccounts()))
            ResultBus.defaultBus().postResult(
                "reload_calendar_events",
                AnalyticsParams.of(true)
            )
            ResultBus.restartTimeline()
        }
    }

    private fun stopSync() {
        updateState(withSyncStatus(isActive = false).copy(
            accounts = null
        ))
        // The worker is cancelled at once, while stored data is deleted in a coroutine. Listeners
        // are notified only after the delete completes.
        CalendarSyncWorker.cancel(ReflogApp.requireInstance())
        launch {
            repository.deleteData()
            notifyCalendarChanged()
            track(Events.calendarSyncStoppedEvent)
        }
    }

    private fun toggleAccountStatus(accountId: Long, isEnabled: Boolean) {
        // Returns with no effect when accounts are not loaded, the id is unknown, or the
        // visibility already matches, so a repeated toggle causes no write or event.
        val currentAccounts = state.accounts ?: return
        val existingAccount = currentAccounts.find { it.id == accountId } ?: return
        if (existingAccount.appVisible == isEnabled) return
        val updatedAccount = existingAccount.copy(appVisible = isEnabled)
        launch {
            repository.updateAccountStatus(updatedAccount.id, isEnabled)
            // Reads state.accounts again inside the coroutine, because it may have been nulled or
            // replaced while the repository call ran. A null list stays null.
            updateState(
                state.copy(
                    accounts = state.accounts?.let {
                        it.updateAccount(updatedAccount)
                    }
                )
            )
            notifyCalendarChanged()
            val event = if (isEnabled) Events.calendarAccountEnableEvent
            else Events.calendarAccountDisableEvent
            track(event)
        }
    }

    /**
     * Saves isActive as a side effect and returns a copy without applying it, leaving the caller
     * to pass it to updateState. MISSING_PERMISSION and FREE_TRIAL_EXPIRED are returned unchanged.
     */
    private fun withSyncStatus(isActive: Boolean): CalendarSyncState {
        syncPreferences.setCalendarSyncEnabled(isActive)
        val permission = state.permission
        return when (permission) {
            SyncState.SYNC_STARTED, SyncState.SYNC_STOPPED -> {
                val syncStatus = if (isActive) SyncState.SYNC_STARTED else SyncState.SYNC_STOPPED
                state.copy(permission = syncStatus)
            }
            else -> state
        }
    }

    /**
     * Pending results are cleared and the timeline restarted before the invalidation result is
     * posted.
     */
    private fun notifyCalendarChanged() {
        ResultBus.clearPending()
        ResultBus.restartTimeline()
        ResultBus.defaultBus().postResult(
            "invalidate_calendar_sync",
            AnalyticsParams.of(true)
        )
    }
}
