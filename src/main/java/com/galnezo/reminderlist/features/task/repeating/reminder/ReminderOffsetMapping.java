/*
 * Numbers ReminderTiming constants for a switch: BEFORE reads 1 and ON_THE_DAY reads 2. Any
 * constant not set here reads 0, the int array default.
 */
package com.galnezo.reminderlist.features.task.repeating.reminder;

import com.galnezo.reminderlist.features.reminders.datefields.ReminderTiming;

// Switch table over ReminderTiming.
public final class ReminderOffsetMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[ReminderTiming.values().length];

    static {
        $EnumSwitchMapping$0[ReminderTiming.BEFORE.ordinal()] = 1;
        $EnumSwitchMapping$0[ReminderTiming.ON_THE_DAY.ordinal()] = 2;
    }
}
