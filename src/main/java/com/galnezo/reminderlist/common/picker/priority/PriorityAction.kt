package com.galnezo.reminderlist.common.picker.priority

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.data.model.priority.Priority

/**
 * A priority picked in the priority picker, for the screen's view model to apply.
 */
data class PriorityAction(val priority: Priority) : UiAction
