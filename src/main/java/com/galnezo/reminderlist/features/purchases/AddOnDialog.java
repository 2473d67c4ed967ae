/*
 * Upsell dialog variants, each naming the AddOn it sells and a string id for the dialog body. Six
 * variants cover five add-ons, so a mapping from an AddOn back to a dialog is not one-to-one.
 */
package com.galnezo.reminderlist.features.purchases;

import com.galnezo.reminderlist.R;

public enum AddOnDialog {
    THEMES(AddOn.THEMES, R.string.themes_add_on_dialog_content),
    REMINDERS(AddOn.REMINDERS, R.string.reminder_add_on_dialog_content),
    /**
     * Unlocks the same underlying add-on as {@link #REMINDERS}, with its own dialog text.
     */
    TASK_REMINDERS(AddOn.REMINDERS, R.string.task_reminder_add_on_dialog_content),
    /**
     * The organizer dialog uses the board-list body string.
     */
    ORGANIZER(AddOn.ORGANIZER, R.string.board_list_add_on_dialog_content),
    CALENDAR(AddOn.CALENDAR, R.string.calendar_add_on_dialog_content),
    REPEATING_TASKS(AddOn.REPEATING_TASKS, R.string.repeating_task_add_on_dialog_content);

    private final AddOn addOn;
    /**
     * The id is stored as a boxed Integer, so getContentRes returns an object. Every constant
     * passes a non-null id.
     */
    private final Integer contentRes;

    AddOnDialog(AddOn addOn, Integer contentRes) {
        this.addOn = addOn;
        this.contentRes = contentRes;
    }

    public final AddOn getAddOn() {
        return this.addOn;
    }

    public final Integer getContentRes() {
        return this.contentRes;
    }
}
