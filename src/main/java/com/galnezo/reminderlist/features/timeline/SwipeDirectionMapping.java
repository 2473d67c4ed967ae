package com.galnezo.reminderlist.features.timeline;

import com.galnezo.reminderlist.features.timeline.widget.HorizontalDirection;
import com.galnezo.reminderlist.features.timeline.widget.VerticalDirection;

// Switch tables over the horizontal and vertical swipe directions.
public final class SwipeDirectionMapping {
    /**
     * Each table is sized by its own enum. LEFT and UP are 1, RIGHT and DOWN are 2, and any other
     * direction reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[HorizontalDirection.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[HorizontalDirection.LEFT.ordinal()] = 1;
        $EnumSwitchMapping$0[HorizontalDirection.RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[VerticalDirection.values().length];
        $EnumSwitchMapping$1[VerticalDirection.UP.ordinal()] = 1;
        $EnumSwitchMapping$1[VerticalDirection.DOWN.ordinal()] = 2;
    }
}
