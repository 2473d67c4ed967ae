package com.galnezo.reminderlist.widgets.drag;

/**
 * Holders are told when a swipe starts and when it ends.
 */
public interface SwipeActionHolder {
    void onSwipeStart();

    void onSwipeEnd();

    /**
     * The holder's look at rest, which it takes back when a swipe or a drag ends.
     */
    default void applyDefaultStyle() {
    }

    /**
     * The holder's look while it is swiped or dragged.
     */
    default void applyPressedStyle() {
    }
}
