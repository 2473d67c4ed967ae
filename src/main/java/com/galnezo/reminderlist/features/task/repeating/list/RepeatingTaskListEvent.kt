/*
 * Declares the UI actions of the repeating-task list; NoneEvent is currently its only case.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class RepeatingTaskListEvent : UiAction {
    object NoneEvent : RepeatingTaskListEvent()
}
