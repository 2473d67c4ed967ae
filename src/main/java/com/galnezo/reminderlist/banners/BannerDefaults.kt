package com.galnezo.reminderlist.banners

/**
 * The banner ids by kind, for the spacing rules of [BannerEligibilityResolver].
 */
object BannerDefaults {
    /** The timeline banners that lead to a feature of the app. */
    fun activityKeys(): List<String> = listOf(
        "move_unfinished_tasks",
        "reminders_intro",
        "timeline_options",
        "import_calendar",
        "bookmarks_intro",
        "notification_options",
    )

    /** The info banners that explain a field or a gesture. */
    fun infoKeys(): List<String> = listOf(
        "info_create_note_date",
        "info_edit_note_date",
        "info_board_list_swipe",
        "info_board_list_long_click",
    )
}
