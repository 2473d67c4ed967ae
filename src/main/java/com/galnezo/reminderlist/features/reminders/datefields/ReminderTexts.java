/*
 * Turns a ReminderMode and an amount into localized strings, and maps a Recurrence to its
 * ReminderMode. Each public method only delegates to its private helper.
 */
package com.galnezo.reminderlist.features.reminders.datefields;

import android.content.Context;

import com.galnezo.reminderlist.features.reminders.Recurrence;

public final class ReminderTexts {

    public static final String label(ReminderMode mode, Context context, int amount) {
        return buildLabel(mode, context, amount);
    }

    public static final String info(ReminderMode mode, Context context, int amount) {
        return buildInfo(mode, context, amount);
    }

    public static final ReminderMode modeFor(Recurrence recurrence) {
        return findMode(recurrence);
    }

    private static final String buildLabel(ReminderMode mode, Context context, int amount) {
        // Any amount of 1 or less, including zero and negatives, gets the plain text; e.g. WEEKLY
        // with amount 3 formats reminder_mode_weekly_info_with_interval with 3.
        if (amount <= 1) {
            return context.getString(mode.getInfoRes());
        }
        return context.getString(mode.getInfoWithIntervalRes(), amount);
    }

    private static final String buildInfo(ReminderMode mode, Context context, int amount) {
        // Picks the singular or plural unit name only; the amount itself is never inserted into
        // the text.
        if (amount <= 1) {
            return context.getString(mode.getSingularRes());
        }
        return context.getString(mode.getPluralRes());
    }

    /** Returns null for {@link Recurrence#INVALID}. */
    private static final ReminderMode findMode(Recurrence recurrence) {
        // A null recurrence throws NullPointerException here, because Java switches on an enum
        // call ordinal().
        switch (recurrence) {
            case DAILY:
                return ReminderMode.DAILY;
            case WEEKLY:
                return ReminderMode.WEEKLY;
            case MONTHLY:
                return ReminderMode.MONTHLY;
            case YEARLY:
                return ReminderMode.YEARLY;
            case INVALID:
                return null;
        }
        // Reached only if Recurrence gains a constant that has no case above.
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
