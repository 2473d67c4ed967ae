package com.galnezo.reminderlist.features.reminders;

/**
 * canHandle sets the alarm of a RepeatingReminder and tells whether it was set; handle cancels the
 * alarm of any Sized item.
 */
public interface ReminderHandler {

    boolean canHandle(RepeatingReminder reminder);

    void handle(Sized item);
}
