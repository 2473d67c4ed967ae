/*
 * Shows a bottom sheet for a repeating task entry with its title and a single details option. show
 * creates the sheet from the layout, passes it through setupSheet, and displays the returned
 * dialog.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.router.Screen
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskScreen
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder

object RepeatingTaskActionSheet {

    /**
     * Returns the same dialog it receives, so show can chain it with let.
     */
    private fun setupSheet(
        sheet: BottomSheetDialog,
        goTo: (Screen<*>) -> Unit,
        item: TimelineEntry3.RepeatingTaskEntry
    ): BottomSheetDialog {
        ViewBinder.setText(sheet, R.id.title, item.title)

        // Hands the task's screen, keyed by taskId, to goTo and then dismisses the sheet.
        ViewBinder.setOnClick(sheet, R.id.option_details) {
            goTo(RepeatingTaskScreen(item.taskId))
            sheet.dismiss()
        }

        return sheet
    }

    fun show(context: Context, goTo: (Screen<*>) -> Unit, item: TimelineEntry3.RepeatingTaskEntry) {
        val sheet = BottomSheetFactory.create(context, R.layout.timeline_repeating_task_actions_bottom_sheet_layout)
            .let { setupSheet(it, goTo, item) }
        sheet.show()
    }
}
