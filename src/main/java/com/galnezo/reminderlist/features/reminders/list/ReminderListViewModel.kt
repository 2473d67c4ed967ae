/*
 * Keeps the reminder list screen's state in step with the local repository and the shared result
 * bus. An Init action loads the stored reminders once and then starts a sync. A later
 * "reminders_synced" result with a positive count dispatches Refresh, which reloads the list.
 * Results posted for created, updated and deleted reminders patch the item list in place. Every
 * state change goes through publishState, which adds a freshly computed scheduled time before
 * updating.
 */
package com.galnezo.reminderlist.features.reminders.list

import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.ReminderRepository
import com.galnezo.reminderlist.core.networking.sync2.SyncTask
import com.galnezo.reminderlist.features.reminders.ReminderHandler
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.reminders.ReminderScheduledTimeUseCase
import com.galnezo.reminderlist.features.reminders.ReminderToggleUseCase
import com.galnezo.reminderlist.features.reminders.toRepeatingReminder
import com.galnezo.reminderlist.util.logDebug

class ReminderListViewModel(
    private val repository: ReminderRepository,
    private val reminderManager: ReminderHandler,
    eventLogger: NoticeListener
) : StateViewModel<ReminderListState>(
    ReminderListState()
) {
    /**
     * Toggling and alarm rescheduling share the same repository and handler as the list code.
     */
    private val reminderSaver = ReminderToggleUseCase(repository, reminderManager, eventLogger)

    private val syncTask = SyncTask.create()

    private fun startSync() {
        // The first Init loads from the repository. Once loadReminders has set initialized,
        // repeated Init calls only run the sync again.
        if (!state.initialized) loadReminders()
        syncTask.sync()
    }

    private fun loadReminders() {
        launch {
            val items = repository.getRepeatingReminders()

            // Items flagged deleted are passed to the handler and removed from the repository
            // instead of being shown.
            items.filter { it.deleted }.forEach {
                logDebug { "This user reminder was supposed to be deleted (because it's reminder is deleted)" }
                logDebug { "Deleting it now $it" }
                reminderManager.handle(it)
                repository.deleteReminder(it)
            }

            val active = items.filter { !it.deleted && !it.deleted }.map {
                scheduleReminder(it)
                it
            }

            // initialized becomes true only when this load finishes, so an Init that arrives
            // before then loads again.
            publishState(
                state.copy(
                    initialized = true,
                    items = active
                )
            )
        }
    }

    private fun applyReminderUpdate(reminder: ReminderModel) {
        publishState(
            state.copy(items = state.items.addOrUpdateReminder(reminder))
        )
    }

    private fun scheduleReminder(reminder: ReminderModel) {
        reminderManager.handle(reminder)
        if (reminder.enabled && !reminder.deleted) {
            reminderManager.canHandle(reminder.toRepeatingReminder())
        }
    }

    init {
        addSubscription(ResultBus.defaultBus().subscribe(
            "user reminder created"
        ) {
            if (it is ReminderModel) {
                applyReminderUpdate(it)
                // Each handler clears its bus result only after acting on a payload of the
                // expected type. Payloads of any other type are ignored and left on the bus.
                ResultBus.defaultBus().cancelResult("user reminder created")
            }
        })

        addSubscription(ResultBus.defaultBus().subscribe("reminder updated") {
            if (it is ReminderModel) {
                applyReminderUpdate(it)
                reminderSaver.rescheduleAlarm(it)
                ResultBus.defaultBus().cancelResult("reminder updated")
            }
        })

        addSubscription(ResultBus.defaultBus().subscribe(
            "reminder deleted"
        ) {
            // Deletion results carry the reminder's identifier as a String rather than a model.
            if (it is String) {
                publishState(
                    state.copy(items = state.items.removeReminder(it))
                )
                sendEvent(ReminderListItem.Divider)
                ResultBus.defaultBus().cancelResult("reminder deleted")
            }
        })

        addSubscription(ResultBus.defaultBus().subscribe("reminders_synced") {
            if (it is Int) {
                // A synced count of zero clears the result without reloading.
                if (it > 0) dispatch(ReminderListAction.Refresh)
                ResultBus.defaultBus().cancelResult("reminders_synced")
            }
        })
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is ReminderListAction.Init -> startSync()
            is ReminderListAction.ToggleReminder -> launch {
                // The toggle use case returns the saved reminder, which replaces the matching
                // entry in the list.
                val reminder = reminderSaver.toggleReminder(action.reminder)
                applyReminderUpdate(reminder)
            }
            is ReminderListAction.Refresh -> loadReminders()
        }
    }

    // Recomputes the scheduled times for the given items before publishing the state.
    private fun publishState(newState: ReminderListState) {
        // This runs asynchronously, so newState reflects state as it was when the caller built the
        // copy.
        launch {
            val scheduledTime = ReminderScheduledTimeUseCase.calculateScheduledTime(newState.items)
            updateState(newState.copy(scheduledTime = scheduledTime))
        }
    }
}
