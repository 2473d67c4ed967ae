/*
 * Four repeat modes, each holding an order, a factor, four string resource ids and the Recurrence
 * it stands for. ReminderTexts picks among the resource ids by amount and maps a Recurrence back
 * to its mode, so both directions must stay in step.
 */
package com.galnezo.reminderlist.features.reminders.datefields;

import com.galnezo.reminderlist.R;
import com.galnezo.reminderlist.features.reminders.Recurrence;

enum ReminderMode {
    /**
     * The two numberings differ: order puts WEEKLY first (1) and DAILY second (2), while factor
     * runs day 1, week 2, month 3, year 4. Use the matching one when sorting or comparing.
     */
    WEEKLY(1, 2, R.string.reminder_mode_week, R.string.reminder_mode_week_plural, R.string.reminder_mode_weekly_info, R.string.reminder_mode_weekly_info_with_interval, Recurrence.WEEKLY),
    DAILY(2, 1, R.string.reminder_mode_day, R.string.reminder_mode_day_plural, R.string.reminder_mode_daily_info, R.string.reminder_mode_daily_info_with_interval, Recurrence.DAILY),
    MONTHLY(3, 3, R.string.reminder_mode_month, R.string.reminder_mode_month_plural, R.string.reminder_mode_monthly_info, R.string.reminder_mode_monthly_info_with_interval, Recurrence.MONTHLY),
    YEARLY(4, 4, R.string.reminder_mode_year, R.string.reminder_mode_year_plural, R.string.reminder_mode_yearly_info, R.string.reminder_mode_yearly_info_with_interval, Recurrence.YEARLY);

    /**
     * Arguments are positional, and the four resource ids share a type, so swapping two of them
     * compiles but shows the wrong text.
     */
    ReminderMode(int order, int factor, int singularRes, int pluralRes, int infoRes, int infoWithIntervalRes, Recurrence recurrence) {
        this.order = order;
        this.factor = factor;
        this.singularRes = singularRes;
        this.pluralRes = pluralRes;
        this.infoRes = infoRes;
        this.infoWithIntervalRes = infoWithIntervalRes;
        this.recurrence = recurrence;
    }

    /**
     * ReminderTexts.label uses this resource when amount is 1 or less.
     */
    public final int getInfoRes() { return this.infoRes; }

    /**
     * ReminderTexts.label formats this resource with the amount when amount is above 1.
     */
    public final int getInfoWithIntervalRes() { return this.infoWithIntervalRes; }

    public final int getFactor() { return this.factor; }

    public final Recurrence getRecurrence() { return this.recurrence; }

    /**
     * ReminderTexts.info returns this resource when amount is 1 or less, and the plural one
     * otherwise.
     */
    public final int getSingularRes() { return this.singularRes; }

    public final int getPluralRes() { return this.pluralRes; }

    public final int getOrder() { return this.order; }

    private final int order;
    private final int factor;
    private final int singularRes;
    private final int pluralRes;
    private final int infoRes;
    private final int infoWithIntervalRes;
    /**
     * Must mirror ReminderTexts.findMode, which maps each Recurrence back to the mode holding it.
     */
    private final Recurrence recurrence;
}
