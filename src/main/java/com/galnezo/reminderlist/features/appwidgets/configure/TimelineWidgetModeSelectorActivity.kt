/*
 * Shows a bottom sheet listing every widget display mode for one widget, sorted by each mode's
 * value, with the stored mode preselected. Picking a mode stores it, redraws that widget through
 * LogsWidgetProvider and closes the activity. Cancelling the sheet, or arriving without a valid
 * widget id, just closes it. The activity applies its theme before creation and exists only to
 * show the sheet.
 */
package com.galnezo.reminderlist.features.appwidgets.configure

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galnezo.reminderlist.BaseActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.LogsWidgetProvider
import com.galnezo.reminderlist.features.appwidgets.WidgetMode
import com.galnezo.reminderlist.features.appwidgets.WidgetModes
import com.galnezo.reminderlist.features.settings.themes.ThemeApplier
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.validIdOrNull
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet

class TimelineWidgetModeSelectorActivity : BaseActivity() {
    /**
     * Orders modes by their value field, so the list order does not depend on the enum's
     * declaration order.
     */
    class ModeComparator : Comparator<WidgetMode> {
        override fun compare(objectOne: WidgetMode, objectTwo: WidgetMode): Int {
            return compareValues(objectOne.value, objectTwo.value)
        }
    }

    private fun showModeSelector(intent: Intent?) {
        // A missing extra becomes -1 before validation; with no intent, or an id that
        // validIdOrNull rejects, the activity finishes without showing the sheet.
        val appWidgetId = intent?.let { validIdOrNull(it.getIntExtra("widget_id", -1)) } ?: return finishAfterTransition()

        val selectedMode = SettingsPreferences.settings.getAppWidgetMode(appWidgetId)

        // Each option's id is the mode's value, which lets the callback map the choice back
        // through WidgetModes.fromId and lets selectedMode.value mark the preselected entry.
        val options = WidgetMode.values().toList().sortedWith(ModeComparator()).map {
            OptionsBottomSheet.Option(
                id = it.value,
                name = getString(it.stringResId)
            )
        }

        val bottomSheet = OptionsBottomSheet.createBottomSheet(
            this, "", options, selectedMode.value
        ) {
            // The mode is saved before the redraw, so the widget renders with the new mode.
            SettingsPreferences.settings.setAppWidgetMode(appWidgetId, WidgetModes.fromId(it.id))
            LogsWidgetProvider.updateWidget(this@TimelineWidgetModeSelectorActivity, appWidgetId, AppWidgetManager.getInstance(this))
            finishAfterTransition()
        }
        // Dismissing the sheet without a choice also closes the activity, so it never stays open
        // empty.
        bottomSheet.setOnCancelListener {
            finishAfterTransition()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and before the layout is inflated.
        ThemeApplier.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.standalone_activity_to_show_bottom_sheet)
        val intent = intent
        showModeSelector(intent)
    }

    companion object {
        fun createIntent(context: Context, appWidgetId: Int): Intent {
            return Intent(context, TimelineWidgetModeSelectorActivity::class.java)
                .putExtra("widget_id", appWidgetId)
        }
    }
}
