package com.galnezo.reminderlist.bookmark.mapping

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.actions.ExportType

/**
 * The label of an export option: what the template becomes.
 */
@get:StringRes
val ExportType.title: Int
    get() = when (this) {
        ExportType.REMINDER -> R.string.export_type_reminder
        ExportType.NOTE -> R.string.export_type_note
        ExportType.TASK -> R.string.export_type_task
        ExportType.REPEATING_TASK -> R.string.export_type_repeating_task
        ExportType.BOARD_LIST -> R.string.export_type_board_list
        ExportType.BOOKMARK -> R.string.export_type_bookmark
    }

@get:DrawableRes
val ExportType.icon: Int
    get() = when (this) {
        ExportType.REMINDER -> R.drawable.ic_menu_alarm_theme_24dp
        ExportType.NOTE -> R.drawable.ic_note_outline_black_24dp
        ExportType.TASK -> R.drawable.ic_calendar_check_black_24dp
        ExportType.REPEATING_TASK -> R.drawable.ic_menu_repeat_theme_24dp
        ExportType.BOARD_LIST -> R.drawable.ic_organizer_board_outline_black_24dp
        ExportType.BOOKMARK -> R.drawable.ic_menu_bookmark_border_theme_24dp
    }
