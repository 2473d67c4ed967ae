package com.galnezo.reminderlist.notifications

import android.app.AlarmManager
import android.os.Build
import com.galnezo.reminderlist.ReflogApp

object Permissions {

    /**
     * Records whether reminders may set exact alarms as the analytics property "alarm_permission".
     * Before Android 12 exact alarms need no permission, so the status is "granted".
     */
    fun updateAlarmPermissionStatus() {
        val app = ReflogApp.requireInstance()
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            app.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true
        app.dependencies.onResult("alarm_permission", if (granted) "granted" else "denied")
    }
}
