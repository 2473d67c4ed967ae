package com.galnezo.reminderlist.common.picker.priority

import com.galnezo.reminderlist.data.model.priority.Priority

/**
 * Applies a PriorityAction to a screen's state through the given setter.
 */
class NoteStateHolder<S>(private val setPriority: (S, Priority) -> S) {

    fun reduce(state: S, action: PriorityAction): S = setPriority(state, action.priority)
}
