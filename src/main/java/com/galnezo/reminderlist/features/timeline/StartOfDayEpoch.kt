package com.galnezo.reminderlist.features.timeline

import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * Epoch seconds of the start of this day in the device's time zone.
 */
fun LocalDate.startOfDayEpoch(): Long = atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
