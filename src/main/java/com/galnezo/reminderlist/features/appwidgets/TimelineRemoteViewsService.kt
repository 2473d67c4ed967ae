/*
 * Supplies the timeline list factory for one widget, reading the widget id from the intent built
 * in updateWidget (INVALID_APPWIDGET_ID if absent) and giving the factory an application context
 * wrapped with the preferred language.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViewsService
import com.galnezo.reminderlist.features.settings.language.LocaleHelper

class TimelineRemoteViewsService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val appWidgetId =
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val wrappedContext = with(LocaleHelper) { applicationContext.wrapWithPreferredLanguage() }
        return TimelineRemoteViewsFactory(wrappedContext, appWidgetId)
    }
}
