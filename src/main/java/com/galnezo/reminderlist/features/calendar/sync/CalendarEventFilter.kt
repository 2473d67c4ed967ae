/*
 * Turns calendar entities into the account and event models and formats events for display. Each
 * event model takes its calendar name and color from the account passed in.
 */
package com.galnezo.reminderlist.features.calendar.sync

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity
import com.galnezo.reminderlist.core.db.entity.isFree
import com.galnezo.reminderlist.core.db.entity.isPrivate
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.epochToDateTime
import com.galnezo.reminderlist.util.replaceWhere

/**
 * A non-blank title wins. A blank title on a private event becomes the generic busy text, and any
 * other blank title is returned as it is.
 */
fun CalendarEventInstanceInfo.displayTitle(context: Context): String {
    return when {
        title.isNotBlank() -> title
        isPrivate -> context.getString(R.string.generic_busy)
        else -> title
    }
}

fun CalendarEventInstanceInfo.printableDuration(formatter: DateFormatter): String {
    // When the end falls on another calendar day, the end's month and day are added. For example,
    // an event from 22:00 to 01:00 the next day shows that date before the end time.
    return if (end.toLocalDate() != start.toLocalDate()) {
        "${formatter.formatTime(start)} – ${formatter.formatMonthDay(end)}, ${formatter.formatTime(end)}"
    } else {
        "${formatter.formatTime(start)} – ${formatter.formatTime(end)}"
    }
}

fun CalendarEventInstanceInfo.supportsActions() = !title.isBlank()

/**
 * systemVisible is true only for exactly 1, while any nonzero appVisibility counts as visible.
 */
fun CalendarAccountEntity.accountToModel(appVisibility: Int) = CalendarAccountInfo(
    id = id,
    name = name,
    displayName = displayName,
    owner = owner,
    color = color,
    systemVisible = systemVisible == 1,
    appVisible = appVisibility != 0
)

fun CalendarEventInstanceEntity.eventToModel(account: CalendarAccountInfo?) =
    CalendarEventInstanceInfo(
        id = id,
        eventId = eventId,
        calendarId = calendarId,
        calendarName = account?.displayName ?: "",
        calendarColor = account?.color,
        title = title,
        description = description,
        start = startTime.epochToDateTime(),
        end = endTime.epochToDateTime(),
        actualStart = actualStartTime,
        color = color,
        isPrivate = isPrivate(),
        isFree = isFree()
    )

fun List<CalendarAccountEntity>.accountsToModels(
    visibility: Map<Long, Int>
): List<CalendarAccountInfo> = map { it.accountToModel(visibility[it.id] ?: -1) }

fun List<CalendarAccountInfo>.updateAccount(
    account: CalendarAccountInfo
) = replaceWhere(account) { it.id == account.id }
