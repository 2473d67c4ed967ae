package com.galnezo.reminderlist.banners

/**
 * What the banner's call-to-action does; ActionDispatcher runs it.
 */
enum class BannerActionType {
    OPEN_PLAYSTORE,
    OPEN_THEMES,
    SHARE_APP,
    MOVE_UNFINISHED_TASKS,
    OPEN_REMINDERS_LIST,
    OPEN_BOOKMARKS_LIST,
    OPEN_TIMELINE_OPTIONS,
    OPEN_NOTIFICATION_OPTIONS,
    OPEN_CALENDAR_IMPORT,
    NO_ACTION,
}
