package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.util.DateFormatter
import org.threeten.bp.temporal.TemporalAccessor

/** The time of day of [dateTime] as the user's clock shows it (12 or 24 hours), e.g. on a timeline entry. */
fun formatDateLabel(dateTime: TemporalAccessor): String = DateFormatter.getInstance().formatTime(dateTime)

@JvmName("formatDateLabelOf")
fun TemporalAccessor.formatDateLabel(): String = formatDateLabel(dateTime = this)
