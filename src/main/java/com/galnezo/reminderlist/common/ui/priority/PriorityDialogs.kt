/*
 * Shows a bottom sheet for picking a priority and hands the chosen one to a callback. Each
 * option's id is the priority's level, which is mapped back to a Priority on selection.
 */
package com.galnezo.reminderlist.common.ui.priority

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet

object PriorityDialogs {

    /**
     * Lists the priorities from the highest down; the preselected one, if any, is marked.
     */
    fun showPriorityPicker(context: Context, preselectedPriority: Priority?, onSelected: (Priority) -> Unit) {
        val options = Priority.values().reversed().map {
            // The level doubles as the option id, so toPriority can turn the picked id back into a
            // Priority.
            OptionsBottomSheet.Option(it.level, PriorityMapper.toText(it, context))
        }
        OptionsBottomSheet.showBottomSheet(
            context,
            context.getString(R.string.note_priority_picker_header),
            options,
            preselectedPriority?.level
        ) { option ->
            onSelected(PriorityMapper.toPriority(option.id))
        }
    }
}
