/*
 * Three periods, DAILY, WEEKLY and MONTHLY, whose ordinals the switch tables index.
 */
package com.galnezo.reminderlist.features.stats.details;

public enum ChartPeriod {
    DAILY,
    WEEKLY,
    MONTHLY
}
