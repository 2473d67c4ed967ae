/*
 * Holds the immutable UI state for the notification settings screen: three channel options with
 * fixed channel ids, plus two switches.
 */
package com.galnezo.reminderlist.features.settings.notifications

/**
 * initialized stays false until a refresh loads preferences, and these channel strings are what
 * update actions are matched against.
 */
internal data class NotificationsOptionsState(val initialized: Boolean = false,
                                              val reminder: StateOption = StateOption(channel = "reminders"),
                                              val task: StateOption = StateOption(channel = "task_reminders"),
                                              val pinNote: StateOption = StateOption(channel = "pinned_notes"),
                                              val snoozeActivated: Boolean = true,
                                              val quickAddActivated: Boolean = false)
