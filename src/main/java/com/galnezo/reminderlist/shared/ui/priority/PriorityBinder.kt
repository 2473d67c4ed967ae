package com.galnezo.reminderlist.shared.ui.priority

import android.widget.TextView
import com.galnezo.reminderlist.common.picker.priority.PriorityAction
import com.galnezo.reminderlist.common.ui.priority.PriorityDialogs
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.PriorityMapper

/**
 * Shows a screen's priority on a view and lets the user change it: a tap opens the priority
 * picker and the pick is dispatched as a PriorityAction.
 */
class PriorityBinder<S>(private val priorityOf: (S) -> Priority) {

    fun bind(fragment: BaseFragment, view: TextView, viewModel: BaseViewModel<S>) {
        var current: Priority? = null
        viewModel.observe(fragment.viewLifecycleOwner) { state ->
            val priority = priorityOf(state)
            current = priority
            view.text = PriorityMapper.toText(priority, view.context)
        }
        view.setOnClickListener {
            PriorityDialogs.showPriorityPicker(view.context, current) { priority ->
                viewModel.dispatch(PriorityAction(priority))
            }
        }
    }
}
