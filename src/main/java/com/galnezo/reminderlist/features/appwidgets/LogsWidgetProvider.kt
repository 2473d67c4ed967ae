/*
 * Renders the timeline app widget. The system calls onUpdate with widget ids, and updateWidget
 * rebuilds each widget's whole RemoteViews from its stored preferences, binds the list to
 * TimelineRemoteViewsService and pushes the result to AppWidgetManager. A time change, or a call
 * to notifyTimelineChanges, only asks the list to reload its data. notifyLocaleChanges reruns the
 * full rebuild for every instance.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ContextThemeWrapper
import android.widget.RemoteViews
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.DateFormatter
import org.threeten.bp.LocalDate

class LogsWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (id in appWidgetIds) {
            updateWidget(context, id, appWidgetManager)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive must run so AppWidgetProvider still routes update and other widget
        // broadcasts to their callbacks.
        super.onReceive(context, intent)
        val action = intent?.action ?: return
        if (context != null && action == Intent.ACTION_TIME_CHANGED) {
            AppWidgetManager.getInstance(context).notifyTimelineChanges(context)
        }
    }

    companion object {

        fun updateWidget(_context: Context, appWidgetId: Int, manager: AppWidgetManager) {
            val appContext = _context.applicationContext
            val serviceIntent =
                Intent(appContext, TimelineRemoteViewsService::class.java).putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
                )
            // Storing the intent's own URI as its data keeps the intents for different widget ids
            // from comparing equal, since extras alone do not distinguish intents. Each widget
            // then gets its own list factory.
            serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))

            val preferences = SettingsPreferences.settings
            val appWidgetTheme = preferences.getAppWidgetTheme(appWidgetId)
            val themeContext = ContextThemeWrapper(appContext, appWidgetTheme.styleRes)
            val colors = WidgetThemeColors(appContext, themeContext.theme)
            // Opacity is a 0–100 percentage scaled to an image alpha of 0–255; for example, 50
            // gives 127 and 100 gives 255.
            val alpha = (preferences.getAppWidgetOpacity(appWidgetId) * 255 / 100).toInt()
            val dateRange = preferences.getAppWidgetDates(appWidgetId)
            val today = LocalDate.now()
            // The pair holds days before and after today, so (3, 7) on the 10th gives the 7th to
            // the 17th.
            val startDate = today.minusDays(dateRange.first.toLong())
            val endDate = today.plusDays(dateRange.second.toLong())
            val views = RemoteViews(appContext.packageName, R.layout.appwidget_base_layout)
            views.setInt(R.id.widget_background, "setColorFilter", colors.backgroundColor)
            views.setInt(R.id.widget_background, "setImageAlpha", alpha)
            applyTimelineRange(views, DateFormatter.create(appContext), startDate, endDate)
            val mode = preferences.getAppWidgetMode(appWidgetId)
            applyModeSelector(views, appContext, appWidgetId, mode, colors.primaryTextColor)
            val colorPrimary = colors.primaryTextColor

            views.setRemoteAdapter(R.id.timeline, serviceIntent)
            applyItemTemplate(views, appContext)
            applyAppIcon(views, appContext, colorPrimary)
            applyPlaceholderHeader(views, appContext, appWidgetId, colorPrimary)
            applyAddButton(views, appContext, mode, colorPrimary)
            applyPlaceholderFooter(views, appContext, colorPrimary, appWidgetId)
            applyMoreButton(views, appContext, colorPrimary, appWidgetId)
            manager.updateAppWidget(appWidgetId, views)
            // Signals the timeline collection so its factory reloads the rows along with the new
            // layout.
            manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.timeline)
        }

        @Suppress("UNUSED_PARAMETER")
        fun applyTimelineRange(
            views: RemoteViews,
            formatter: DateFormatter, startDate: LocalDate, endDate: LocalDate
        ) {
            // Intentionally left empty.
        }
    }
}

/**
 * Rebuilds every instance fully, so resolved strings such as the mode label pick up the new
 * locale; an empty id list does nothing.
 */
fun AppWidgetManager.notifyLocaleChanges(appContext: Context) {
    val componentName = ComponentName(appContext.packageName, LogsWidgetProvider::class.java.name)
    val appWidgetIds = getAppWidgetIds(componentName)
    if (appWidgetIds.isNotEmpty()) {
        appWidgetIds.forEach { appWidgetId ->
            LogsWidgetProvider.updateWidget(appContext, appWidgetId, this)
        }
    }
}

/**
 * Only marks the timeline list data as changed for every instance; the header, colours and buttons
 * stay as they were.
 */
fun AppWidgetManager.notifyTimelineChanges(appContext: Context) {
    val componentName = ComponentName(appContext.packageName, LogsWidgetProvider::class.java.name)
    val appWidgetIds = getAppWidgetIds(componentName)
    if (appWidgetIds.isNotEmpty()) {
        notifyAppWidgetViewDataChanged(appWidgetIds, R.id.timeline)
    }
}
