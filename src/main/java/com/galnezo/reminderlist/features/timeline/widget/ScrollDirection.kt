package com.galnezo.reminderlist.features.timeline.widget

/**
 * Direction of a vertical scroll that reached the end of the list.
 */
enum class ScrollDirection {
    UP,
    DOWN,
}
