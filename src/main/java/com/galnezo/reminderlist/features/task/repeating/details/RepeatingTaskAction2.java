/*
 * Three action constants, BACK_REQUESTED, SAVE_REQUESTED and SAVE_CONFIRMED, with no data
 * attached.
 */
package com.galnezo.reminderlist.features.task.repeating.details;

public enum RepeatingTaskAction2 {
    BACK_REQUESTED,
    SAVE_REQUESTED,
    SAVE_CONFIRMED
}
