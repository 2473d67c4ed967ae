/*
 * Exposes an int count; ReminderHandler.handle accepts items of this type.
 */
package com.galnezo.reminderlist.features.reminders;

public interface Sized {
    int count();
}
