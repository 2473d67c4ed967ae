/*
 * Reports whether calendar features may run. The calendar add-on must pass purchase validation,
 * calendar sync must be enabled in settings, and READ_CALENDAR must be granted.
 */
package com.galnezo.reminderlist.features.calendar.sync

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

class CalendarSyncEnabledChecker(private val context: Context) {

    private val purchases = PurchaseValidator.PurchaseValidatorFactory.create(context)
    private val settings = SettingsPreferences.settings

    suspend fun isCalendarAvailable(): Boolean =
        purchases.validateAsync(AddOnDialog.CALENDAR, false) and
            settings.isCalendarSyncEnabled() and
            (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
}
