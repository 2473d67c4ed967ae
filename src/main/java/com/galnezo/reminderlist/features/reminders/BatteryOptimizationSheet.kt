/*
 * Shows a bottom sheet built from a layout; its settings button, when the layout has one, opens
 * battery settings on API 23 and above.
 */
package com.galnezo.reminderlist.features.reminders

import android.content.Context
import android.os.Build
import android.view.View
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.openBatterySettings
import com.galnezo.reminderlist.widgets.BottomSheetFactory

fun Context.showBatteryOptimizationBottomSheet() {
    val dialog = BottomSheetFactory.create(
        this,
        R.layout.battery_optimization_content_bottomsheet
    )

    dialog.findViewById<View>(R.id.settings_cta)?.let { cta ->
        cta.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openBatterySettings()
            }
            // Dismissal happens on every API level, even when no settings screen was opened.
            dialog.dismiss()
        }
    }

    dialog.show()
}
