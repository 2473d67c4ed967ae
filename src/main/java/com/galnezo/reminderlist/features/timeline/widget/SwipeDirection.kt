package com.galnezo.reminderlist.features.timeline.widget

/**
 * Direction of a horizontal swipe on the timeline.
 */
enum class SwipeDirection {
    LEFT,
    RIGHT,
}
