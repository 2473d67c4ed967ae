/*
 * Holds nothing but its one INSTANCE, and the private constructor prevents any other.
 */
package com.galnezo.reminderlist.features.task.repeating.list;

public final class RepeatingTaskListHolder {
    public static final RepeatingTaskListHolder INSTANCE = new RepeatingTaskListHolder();

    private RepeatingTaskListHolder() {
    }
}
