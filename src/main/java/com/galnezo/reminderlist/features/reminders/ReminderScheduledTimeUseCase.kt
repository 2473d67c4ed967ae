package com.galnezo.reminderlist.features.reminders

import com.galnezo.reminderlist.util.runIo

object ReminderScheduledTimeUseCase {

    suspend fun calculateScheduledTime(reminders: List<ReminderModel>): Map<String, k.b.a.t> {
        // Taken once before runIo, so every reminder is measured against the same instant.
        val now = k.b.a.t.P()

        return runIo {
            val result = mutableMapOf<String, k.b.a.t>()
            reminders.forEach {
                // Reminders with no next time are left out of the map.
                ReminderScheduleCalculator.nextScheduledTime(it, now)?.let { nextTime ->
                    result[it.id] = nextTime
                }
            }

            result
        }
    }
}
