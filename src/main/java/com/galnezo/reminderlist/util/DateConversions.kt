package com.galnezo.reminderlist.util

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

// Stored times are epoch seconds (entities keep toEpochSecond()); these read them back in the
// device's zone unless a zone is given.

fun Long.toDateTime(): ZonedDateTime = Instant.ofEpochSecond(this).atZone(ZoneId.systemDefault())

fun Long.epochToDateTime(): ZonedDateTime = toDateTime()

fun Long.epochToLocalDate(): LocalDate = toDateTime().toLocalDate()

fun toLocalDate(epochSeconds: Long): LocalDate = epochSeconds.epochToLocalDate()

fun dateTimeInZone(epochSeconds: Long, zone: ZoneId): ZonedDateTime =
    Instant.ofEpochSecond(epochSeconds).atZone(zone)

fun dateTimeFromMillis(millis: Long): ZonedDateTime =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())

/** The start of the day that holds these epoch seconds. */
fun startOfDay(epochSeconds: Long): ZonedDateTime = epochSeconds.toDateTime().truncatedTo(ChronoUnit.DAYS)

fun LocalDate.combineDateTime(time: LocalTime): ZonedDateTime = ZonedDateTime.of(this, time, ZoneId.systemDefault())

fun LocalDate.dateTimeAt(time: LocalTime): ZonedDateTime = combineDateTime(time)

fun LocalDate.toDateTime(time: LocalTime): ZonedDateTime = combineDateTime(time)

fun LocalDateTime.withDefaultZone(): ZonedDateTime = atZone(ZoneId.systemDefault())

fun nowIn(dateTime: LocalDateTime): ZonedDateTime = dateTime.withDefaultZone()

/** Same day, moved to the hour, minute and second of [time]. */
fun ZonedDateTime.withTimeOfDay(time: LocalTime): ZonedDateTime =
    withHour(time.hour).withMinute(time.minute).withSecond(time.second)

fun LocalDateTime.withTimeOfDay(time: LocalTime): LocalDateTime =
    withHour(time.hour).withMinute(time.minute).withSecond(time.second)

/** Epoch seconds for log lines, as a date-time in the device's zone. */
fun formatEpoch(epochSeconds: Double): String = epochSeconds.toLong().toDateTime().toString()
