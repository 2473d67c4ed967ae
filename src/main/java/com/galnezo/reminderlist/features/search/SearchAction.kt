/*
 * Defines the closed set of user actions the search screen can send, each carrying the query, tag
 * id, note id or reminder it acts on.
 */
package com.galnezo.reminderlist.features.search

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.reminders.ReminderModel

sealed class SearchAction : UiAction {
    data class UpdateQuery(val query: String) : SearchAction()
    data class InitializeTagSearch(val tagId: String) : SearchAction()
    object ClearSearch : SearchAction()
    data class ToggleTaskStatus(val noteId: String, val isUndo: Boolean) : SearchAction()
    data class ToggleReminder(val reminder: ReminderModel) : SearchAction()
}
