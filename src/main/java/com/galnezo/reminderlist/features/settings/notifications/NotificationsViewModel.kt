/*
 * Holds the notification settings state and applies UI actions to it. Refresh reloads all three
 * channel options and both switches from NotificationPreferences. Each update action writes to
 * preferences first, then copies the new value into state, then sends an Idle event.
 */
package com.galnezo.reminderlist.features.settings.notifications

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.notifications.CreateTaskNotifier
import com.galnezo.reminderlist.notifications.NotificationPreferences

internal class NotificationsViewModel(private val notificationOptions: NotificationPreferences) : StateViewModel<NotificationsOptionsState>(NotificationsOptionsState()) {

    /**
     * Rebuilds every field from preferences but keeps the channel ids already in state.
     * snoozeActivated mirrors isNotificationsEnabled, and quickAddActivated mirrors
     * hasPermission().
     */
    private fun updateState() {
        updateState(state.copy(
            initialized = true,
            reminder = ChannelOptionFactory.createOption(notificationOptions, state.reminder.channel),
            task = ChannelOptionFactory.createOption(notificationOptions, state.task.channel),
            pinNote = ChannelOptionFactory.createOption(notificationOptions, state.pinNote.channel),
            snoozeActivated = notificationOptions.isNotificationsEnabled,
            quickAddActivated = notificationOptions.hasPermission()
        ))
    }

    override fun handleAction(action: UiAction) {
        if (action is CustomizeAction.Refresh) {
            updateState()
        } else if (action is CustomizeAction.UpdateOption) {
            // Preferences are written before state changes, so the stored value changes even when
            // the channel matches none of the three options.
            action.option.writeTo(notificationOptions)
            // Matching is by channel string, and with no else branch an unknown channel leaves
            // state unchanged.
            when(action.option.channel) {
                state.reminder.channel-> updateState(state.copy(reminder = action.option))
                state.task.channel -> updateState(state.copy(task = action.option))
                state.pinNote.channel -> updateState(state.copy(pinNote = action.option))
            }
            sendEvent(NotificationAction.Idle)
        } else if (action is CustomizeAction.UpdateSnooze) {
            notificationOptions.isNotificationsEnabled = action.activated
            updateState(state.copy(snoozeActivated = action.activated))
            sendEvent(NotificationAction.Idle)
        } else if (action is CustomizeAction.UpdateQuickAdd) {
            // Stores the requested flag, but a later Refresh reloads quickAddActivated from
            // hasPermission() instead.
            notificationOptions.setPermissionRequested(action.activated)
            updateState(state.copy(quickAddActivated = action.activated))
            sendEvent(NotificationAction.Idle)

            // The quick-add notification is shown or cancelled only after the state update and
            // Idle event, using the app instance.
            if (action.activated) {
                CreateTaskNotifier.showIfEnabled(ReflogApp.requireInstance())
            } else {
                CreateTaskNotifier.cancelCreateTaskNotification(ReflogApp.requireInstance())
            }
        }
    }
}
