/*
 * Rebuilds a details path from a bundle's reminder_id, reading a missing key as an empty string.
 */
package com.galnezo.reminderlist.features.reminders.details

import android.os.Bundle
import app.theme.emptyAsNull

fun Bundle.toReminderDetailsPath(): ReminderDetailsPath {
    return ReminderDetailsPath(getString("reminder_id", "").emptyAsNull())
}
