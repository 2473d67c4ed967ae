/*
 * Shows a checklist item row. bind casts the entry to ChecklistItemEntry and stores it for clicks
 * and the item key. It marks the row activated when selected, hands the checkbox to
 * CheckableBinder and toggles the connector line. The bottom margin goes through delta on the
 * "last" tag and adds a 4dp gap only under the last item.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.theme.DimensHelper
import app.theme.delta
import app.theme.find
import app.theme.setTagProperty
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.ChecklistItemEntry

class TaskItemViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineEntry3) -> Unit,
    onTaskStatusUpdate: (TimelineEntry3) -> Unit
) : TimelineViewHolder(parent.inflate(R.layout.timeline_checklist_item_layout)) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    /**
     * Null until bind, so clicks before then do nothing and getItemKey returns null.
     */
    private var task: ChecklistItemEntry? = null
    private val indent = DimensHelper.dpToPx(itemView, 4)
    /**
     * Receives onTaskStatusUpdate, so status changes are reported from CheckableBinder, not from
     * this class.
     */
    private val checklistAdapter: CheckableBinder = CheckableBinder(itemView, onTaskStatusUpdate)
    private val lineView = itemView.find<View>(R.id.line)

    init {
        // Starting value of the "last" tag that delta reads in bind.
        itemView.setTagProperty("last", false)
        itemView.setOnClickListener {
            task?.also { onItemSelected(it) }
        }
    }

    override fun bind(item: TimelineEntry3, isSelected: Boolean) {
        item as ChecklistItemEntry
        task = item
        itemView.isActivated = isSelected
        checklistAdapter.bind(item)
        titleView.text = item.title

        lineView.show(item.showLine)

        itemView.delta("last", item.last) { v, _, last ->
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = if (last == true) indent else 0
            v.layoutParams = lp
            v.requestLayout()
        }
    }

    override fun getItemKey(): String? = task?.itemId
}
