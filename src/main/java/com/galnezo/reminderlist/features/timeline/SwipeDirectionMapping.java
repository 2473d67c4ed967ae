/*
 * Holds one table per enum: $EnumSwitchMapping$0 is sized and indexed by SwipeDirection, and
 * $EnumSwitchMapping$1 by ScrollDirection.
 */
package com.galnezo.reminderlist.features.timeline;

import com.galnezo.reminderlist.features.timeline.widget.ScrollDirection;
import com.galnezo.reminderlist.features.timeline.widget.SwipeDirection;

// Switch tables over the horizontal and vertical swipe directions.
public final class SwipeDirectionMapping {
    /**
     * LEFT reads 1 and RIGHT reads 2. Any SwipeDirection constant not set here reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[SwipeDirection.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[SwipeDirection.LEFT.ordinal()] = 1;
        $EnumSwitchMapping$0[SwipeDirection.RIGHT.ordinal()] = 2;
        // Sized by ScrollDirection.values().length, so its slots follow that enum's ordinals: UP
        // reads 1 and DOWN reads 2.
        $EnumSwitchMapping$1 = new int[ScrollDirection.values().length];
        $EnumSwitchMapping$1[ScrollDirection.UP.ordinal()] = 1;
        $EnumSwitchMapping$1[ScrollDirection.DOWN.ordinal()] = 2;
    }
}
