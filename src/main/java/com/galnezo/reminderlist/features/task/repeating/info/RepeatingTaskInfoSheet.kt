/*
 * Shows a bottom sheet explaining repeating tasks: four string resources are turned into text with
 * the context, passed with a title to the shared InfoBottomSheet, and a timestamp is saved through
 * AnalyticsTracker.
 */
package com.galnezo.reminderlist.features.task.repeating.info

import android.content.Context
import app.theme.fromResource
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.widgets.infosheet.InfoBottomSheet

class RepeatingTaskInfoSheet(private val context: Context) {

    /**
     * Built once per instance with an empty callback and with outside touches not closing it, so
     * every show() call reuses the same sheet.
     */
    private val bottomSheet = InfoBottomSheet(context, cancelableOnTouchOutside = false) {

    }

    fun show() {
        val content = listOf(
            fromResource(R.string.repeating_task_info_1),
            fromResource(R.string.repeating_task_info_2),
            fromResource(R.string.repeating_task_info_3),
            fromResource(R.string.repeating_task_info_4)
        )

        val title = context.getString(R.string.generic_how_it_works)
        val messages = content.map {  it.toString(context) }

        bottomSheet.show(title, messages, null)
        // Saved on every call to show(), not only the first.
        AnalyticsTracker.instance.saveTimestamp("recurring_task_info_seen")
    }
}
