package com.galnezo.reminderlist.banners

/**
 * PROMOTIONS point the user at a feature or a store page; INFO banners explain a gesture or a field.
 */
enum class BannerType {
    PROMOTIONS,
    INFO,
}
