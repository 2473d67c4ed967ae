package com.galnezo.reminderlist.features.timeline

import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * Epoch seconds of the start of this day in [zoneId] (the device's time zone unless given).
 */
fun LocalDate.startOfDayEpoch(zoneId: ZoneId = ZoneId.systemDefault()): Long = atStartOfDay(zoneId).toEpochSecond()

/**
 * Epoch milliseconds of the start of this day in the device's time zone.
 */
fun LocalDate.dayEpochMillis(): Long = startOfDayEpoch() * 1000
