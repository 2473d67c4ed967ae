/*
 * Shows a bottom sheet of actions for one widget: open its settings, scroll to today (offered only
 * in TIMELINE mode) and reload. After any choice the chosen action runs, the widget is updated and
 * the activity closes. Cancelling, or arriving without a valid widget id, closes it with no
 * action. Fixed integer ids 1, 2 and 3 link each entry to its branch in the callback.
 */
package com.galnezo.reminderlist.features.appwidgets.configure

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galnezo.reminderlist.BaseActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.BroadcastActions
import com.galnezo.reminderlist.features.appwidgets.LogsWidgetProvider
import com.galnezo.reminderlist.features.appwidgets.WidgetMode
import com.galnezo.reminderlist.features.settings.themes.ThemeApplier
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.validIdOrNull
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet

class TimelineWidgetOptionsSelectorActivity : BaseActivity() {
    private fun showOptionsSelector(intent: Intent?) {
        // A missing extra becomes -1; with no intent, or an id that validIdOrNull rejects, the
        // activity finishes at once.
        val appWidgetId = intent?.let { validIdOrNull(it.getIntExtra("widget_id", -1)) } ?: return finishAfterTransition()

        val currentWidgetMode = SettingsPreferences.settings.getAppWidgetMode(appWidgetId)

        // The ids given here must match the when branches below; changing one means changing both.
        val options = mutableListOf(
            OptionsBottomSheet.Option(1, getString(R.string.widget_settings), R.drawable.ic_settings_black_24dp)
        )
        // The mode is read once when the sheet is built, so the scroll entry reflects the mode at
        // that moment.
        if (currentWidgetMode == WidgetMode.TIMELINE) {
            options.add(OptionsBottomSheet.Option(2, getString(R.string.scroll_to_today), R.drawable.ic_today_black_24dp))
        }
        options.add(OptionsBottomSheet.Option(3, getString(R.string.generic_reload), R.drawable.ic_menu_refresh_theme_24dp))

        OptionsBottomSheet.createBottomSheet(
            this, "", options, null
        ) {
            when (it.id) {
                1 -> {
                    // Opens the configuration activity with the standard widget id extra it reads;
                    // it runs as its own activity, so finishing this one does not close it.
                    startActivity(Intent(this, TimelineWidgetConfigureActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
                }
                2 -> {
                    // Scroll to today
                    sendBroadcast(BroadcastActions.buildScrollToTodayIntent(this, appWidgetId))
                }
                3 -> {
                    // Reload
                    LogsWidgetProvider.updateWidget(this@TimelineWidgetOptionsSelectorActivity, appWidgetId, AppWidgetManager.getInstance(this))
                }
            }
            // Runs after every choice, including opening settings, before the activity closes.
            LogsWidgetProvider.updateWidget(this@TimelineWidgetOptionsSelectorActivity, appWidgetId, AppWidgetManager.getInstance(this))
            finishAfterTransition()
        }.setOnCancelListener {
            finishAfterTransition()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeApplier.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.standalone_activity_to_show_bottom_sheet)
        val intent = intent
        showOptionsSelector(intent)
    }

    companion object {
        fun createIntent(context: Context, appWidgetId: Int): Intent {
            return Intent(context, TimelineWidgetOptionsSelectorActivity::class.java)
                .putExtra("widget_id", appWidgetId)
        }
    }
}
