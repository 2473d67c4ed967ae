/*
 * Maps each reminder id to the result of calculateScheduledTimeWithInterval, run inside runIo.
 * Reminders whose calculation returns null are left out of the map.
 */
package com.galnezo.reminderlist.features.reminders

import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

object ReminderScheduledTimeUseCase {

    suspend fun calculateScheduledTime(reminders: List<ReminderModel>): Map<String, ZonedDateTime> {
        // The current time is taken once before the loop, so every reminder is computed against
        // the same instant and zone.
        val now = ZonedDateTime.now()

        return runIo {
            val result = mutableMapOf<String, ZonedDateTime>()
            reminders.forEach {
                // The calculation works on a local date-time, and its result is attached to
                // now.zone, the zone captured above.
                it.calculateScheduledTimeWithInterval(now.toLocalDateTime())?.let { nextTime ->
                    result[it.id] = nextTime.atZone(now.zone)
                }
            }

            result
        }
    }
}
