package com.galnezo.reminderlist.features.appwidgets.itemviews

import com.galnezo.reminderlist.features.timeline.TimelineEntry3

/**
 * The fields of timeline entries under the names the widget row builders read them.
 */
internal val TimelineEntry3.ChecklistItemEntry.itemTitle: String
    get() = title

internal val TimelineEntry3.ChecklistItemEntry.isShowLine: Boolean
    get() = showLine

internal val TimelineEntry3.ChecklistItemEntry.isLast: Boolean
    get() = last

/**
 * The board list of a widget row as its metadata shows it: the list's title and its parsed color
 * (null when the list has none).
 */
internal class WidgetBoardLabel(val label: String, val color: Int?)

internal val TimelineEntry3.Entry.board: WidgetBoardLabel?
    get() = listName?.let { WidgetBoardLabel(it.title, it.colorValue) }
