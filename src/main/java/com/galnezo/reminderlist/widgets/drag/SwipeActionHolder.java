package com.galnezo.reminderlist.widgets.drag;

/**
 * Holders are told when a swipe starts and when it ends.
 */
public interface SwipeActionHolder {
    void onSwipeStart();

    void onSwipeEnd();
}
