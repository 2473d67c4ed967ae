package com.galnezo.reminderlist.banners

/**
 * The screens that show a banner on top; each has its own list of banners.
 */
enum class BannerCategory {
    TIMELINE,
    CREATE_NOTE,
    EDIT_NOTE,
}
