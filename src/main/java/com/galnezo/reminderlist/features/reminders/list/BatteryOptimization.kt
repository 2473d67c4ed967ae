package com.galnezo.reminderlist.features.reminders.list

/**
 * The row that warns that battery optimisation may delay reminders.
 */
object BatteryOptimization
