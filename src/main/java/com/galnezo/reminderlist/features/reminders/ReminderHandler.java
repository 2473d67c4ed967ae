package com.galnezo.reminderlist.features.reminders;

/**
 * canHandle inspects a NotificationContent, while handle receives a Sized instead.
 */
public interface ReminderHandler {

    boolean canHandle(NotificationContent reminder);

    void handle(Sized item);
}
