package com.galnezo.reminderlist.features.timeline.actions

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.galnezo.reminderlist.R

/**
 * The kinds of item the timeline FAB and the template export menu can create, with the title and
 * icon a menu shows for each.
 */
enum class ExportType(@StringRes val title: Int, @DrawableRes val icon: Int) {
    REMINDER(R.string.fab_menu_reminder, R.drawable.ic_menu_alarm_theme_24dp),
    NOTE(R.string.fab_menu_note, R.drawable.ic_note_outline_black_24dp),
    TASK(R.string.fab_menu_task, R.drawable.ic_checkbox_circle_theme_24dp),
    REPEATING_TASK(R.string.fab_menu_repeating_task, R.drawable.ic_menu_repeat_theme_24dp),
    BOARD_LIST(R.string.fab_menu_board_list, R.drawable.ic_organizer_board_outline_black_24dp),
    BOOKMARK(R.string.fab_menu_bookmark, R.drawable.ic_menu_bookmark_border_theme_24dp),
}
