/*
 * Fills one repeating-task row view from an RTaskListItem and makes a click on the row open that
 * task by id. bind shows or hides each optional part (end time, tags, checklist count, reminder
 * icon, board marker and board list label) depending on whether the item has a value, and it sets
 * each warn state explicitly. createDelegate registers bind with the row layout for RTaskListItem,
 * so the list adapter can call it by position.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import android.view.View
import android.widget.TextView
import app.theme.find
import app.theme.setChildText
import app.theme.setDrawableTintColor
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.core.recycler.ItemBinder
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.board.resolveTextColor
import com.galnezo.reminderlist.features.reminders.getEndTimeText
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.features.timeline.formatDate
import com.galnezo.reminderlist.widgets.WarnStateTextView

object RepeatingTaskItemRenderer {

    /**
     * Each optional view is shown or hidden and has its text reset on every call, so a reused view
     * never keeps another task's values.
     */
    fun bind(view: View, task: RTaskListItem, openTask: (String) -> Unit) {
        view.setChildText(R.id.title, task.title)
        view.setChildText(R.id.repetition, task.repetition)

        val endTime = view.find<TextView>(R.id.end_time)
        endTime.show(task.endTimestamp != null)
        // When there is no end timestamp, the text is cleared to empty and the view is also
        // hidden.
        endTime.text = task.endTimestamp?.getEndTimeText(endTime.context) ?: ""

        val tags = view.find<BadgeFlexView>(R.id.tags_container)
        // Tags are sorted by name, so badge order does not depend on the set's iteration order.
        tags.bindTags(task.tags.sortedBy { it.name })
        tags.show(task.tags.isNotEmpty())

        val priority = view.find<WarnStateTextView>(R.id.priority)
        PriorityMapper.bind(priority, task.priority)
        // Only priority takes its warn state from the data; the checklist and time views below are
        // forced to non-warning.
        priority.setWarn(PriorityMapper.isWarning(task.priority))

        val checklist = view.find<WarnStateTextView>(R.id.checklist)
        // A null checklist and a zero total both hide the count; for example, a total of 3 shows
        // 3, and null shows nothing.
        checklist.show((task.checklist?.total ?: 0) > 0)
        checklist.text = (task.checklist?.total ?: 0).toString()
        checklist.setWarn(false)

        val timeView = view.find<WarnStateTextView>(R.id.time)
        timeView.text = formatDate(task.time)
        timeView.setWarn(false)

        view.findViewById<View>(R.id.reminder).show(task.hasReminder)
        val marker = view.findViewById<View>(R.id.board_marker)
        val color = task.boardList?.colorValue
        // The marker appears only when a board list has a colour value; a board list with a null
        // colour hides it, the same as having no board list.
        if (color != null) {
            marker.show(true)
            marker.setBackgroundColor(color)
        } else {
            marker.show(false)
        }

        val boardListLabel = view.findViewById<TextView>(R.id.board_list)
        val boardListName = task.boardList?.title
        // A blank title hides the label just as null does.
        val hasBoardListName = !boardListName.isNullOrBlank()
        boardListLabel.show(hasBoardListName)
        boardListLabel.text = boardListName.orEmpty()
        if (hasBoardListName) {
            // The tint is applied only when the label is visible.
            boardListLabel.setDrawableTintColor(resolveTextColor(task.boardList, boardListLabel.context))
        }

        // The listener captures this task's id and replaces any listener set by an earlier bind.
        view.setOnClickListener { openTask(task.id) }
    }

    /**
     * The cast in onBind relies on this binder being registered for RTaskListItem only.
     */
    internal fun createDelegate(openTask: (String) -> Unit): ItemBinder =
        ItemBinderFactory.createBindOnly(
            layoutRes = R.layout.repeating_task_list_item_layout,
            itemType = RTaskListItem::class,
            onBind = { view, items, index -> bind(view, items[index] as RTaskListItem, openTask) },
        )
}
