/*
 * Shows or hides a connector line view and sets its bottom margin from two flags, sending the
 * margin change through delta on the "checklist_added" tag.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import app.theme.DimensHelper
import app.theme.delta
import app.theme.setTagProperty
import app.theme.show

/**
 * 可勾选任务时间线项中清单连接线的辅助类
 */
class ChecklistLineHelper(private val line: View) {

    private val indent = DimensHelper.dpToPx(line, 4)

    init {
        // Starting tag value that delta reads on the first updateLine call.
        line.setTagProperty("checklist_added", false)
    }

    fun updateLine(isEditable: Boolean, isChecked: Boolean) {
        // Hidden only when the item is editable and unchecked.
        line.show(!isEditable || isChecked)
        line.delta(
            "checklist_added",
            isChecked
        ) { v, _, checklistAdded ->
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            // True removes the 4dp gap below the line.
            lp.bottomMargin = if (checklistAdded == true) 0 else indent
            v.layoutParams = lp
            v.requestLayout()
        }
    }
}
