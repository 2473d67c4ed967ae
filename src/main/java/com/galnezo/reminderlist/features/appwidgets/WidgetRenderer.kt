/*
 * Binds the widget's header controls and list click template onto a RemoteViews. Each public apply
 * function only forwards to a private bind function, which tints views with the given colour and
 * attaches PendingIntents. updateWidget calls them all before pushing the views.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.configure.TimelineWidgetModeSelectorActivity
import com.galnezo.reminderlist.features.appwidgets.configure.TimelineWidgetOptionsSelectorActivity

fun applyItemTemplate(views: RemoteViews, context: Context) =
    bindItemTemplate(views, context)

fun applyAppIcon(views: RemoteViews, context: Context, colorPrimary: Int) =
    bindAppIcon(views, context, colorPrimary)

fun applyPlaceholderHeader(
    views: RemoteViews,
    context: Context,
    appWidgetId: Int,
    colorPrimary: Int
) =
    bindPlaceholderHeader(views, context, appWidgetId, colorPrimary)

fun applyPlaceholderFooter(
    views: RemoteViews,
    context: Context, colorPrimary: Int,
    appWidgetId: Int
) =
    bindPlaceholderFooter(views, context, colorPrimary, appWidgetId)

fun applyMoreButton(views: RemoteViews, context: Context, colorPrimary: Int, appWidgetId: Int) =
    bindMoreButton(views, context, colorPrimary, appWidgetId)

fun applyAddButton(views: RemoteViews, context: Context, mode: WidgetMode, colorPrimaryText: Int) =
    bindAddButton(views, context, mode, colorPrimaryText)

fun applyModeSelector(views: RemoteViews, context: Context, appWidgetId: Int, mode: WidgetMode, colors: Int) =
    bindModeSelector(views, context, appWidgetId, mode, colors)

private fun bindItemTemplate(views: RemoteViews, context: Context) {
    // One broadcast template, with request code 1000, targets AppWidgetBroadcastReceiver for every
    // list row. Rows add their own extras as fill-in intents, which dispatch then reads.
    val itemTemplate = PendingIntent.getBroadcast(
        context,
        1000,
        Intent(context, AppWidgetBroadcastReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT
    )
    views.setPendingIntentTemplate(R.id.timeline, itemTemplate)
}

private fun bindAppIcon(views: RemoteViews, context: Context, colorPrimary: Int) {
    // A tap anywhere in header_container fires the launch intent from WidgetIntentFactory (request
    // code 999); only the app icon itself is tinted.
    val pendingLauncher =
        WidgetIntentFactory.createLaunchPendingIntent(context, 999)
    views.setInt(R.id.app_icon, "setColorFilter", colorPrimary)
    views.setOnClickPendingIntent(R.id.header_container, pendingLauncher)
}

@Suppress("UNUSED_PARAMETER")
private fun bindPlaceholderHeader(
    views: RemoteViews,
    context: Context,
    appWidgetId: Int,
    colorPrimary: Int
) {
    // Intentionally left empty.
}

@Suppress("UNUSED_PARAMETER")
private fun bindPlaceholderFooter(
    views: RemoteViews,
    context: Context, colorPrimary: Int,
    appWidgetId: Int
) {
    // Intentionally left empty.
}

private fun bindMoreButton(views: RemoteViews, context: Context, colorPrimary: Int, appWidgetId: Int) {
    views.setInt(R.id.widget_more, "setColorFilter", colorPrimary)
    val intent = TimelineWidgetOptionsSelectorActivity.createIntent(context, appWidgetId)
    // The request code hashes a string built from the widget id, such as "1006_42", so each widget
    // keeps its own PendingIntent. A shared code with FLAG_UPDATE_CURRENT would let the last
    // widget's extras replace the others'.
    val pendingIntent = PendingIntent.getActivity(
        context,
        "1006_$appWidgetId".hashCode(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
    views.setOnClickPendingIntent(R.id.widget_more, pendingIntent)
}

private fun bindAddButton(views: RemoteViews, context: Context, mode: WidgetMode, colorPrimaryText: Int) {
    // Only TIMELINE mode asks the opened app for the calendar preview; every other mode passes
    // false.
    val isCalendarPreview = mode == WidgetMode.TIMELINE
    val pendingIntent = WidgetIntentFactory.createOpenAppPendingIntent(context, 1002, isCalendarPreview)
    views.setOnClickPendingIntent(R.id.add_item, pendingIntent)
    views.setInt(R.id.add_item, "setColorFilter", colorPrimaryText)
}

private fun bindModeSelector(
    views: RemoteViews,
    context: Context,
    appWidgetId: Int,
    mode: WidgetMode,
    color: Int
) {
    views.setTextColor(R.id.mode_selector, color)
    views.setTextViewText(R.id.mode_selector, context.getString(mode.stringResId))
    val intent = TimelineWidgetModeSelectorActivity.createIntent(context, appWidgetId)
    // Uses the same per-widget request code scheme as the more button, but with the prefix 1005,
    // so the hashed strings for the two buttons differ.
    val pending = PendingIntent.getActivity(
        context,
        "1005_$appWidgetId".hashCode(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
    // The label and the dropdown arrow share one PendingIntent, so tapping either opens the mode
    // selector for this widget.
    views.setOnClickPendingIntent(R.id.mode_selector, pending)
    views.setInt(R.id.dropdown, "setColorFilter", color)
    views.setOnClickPendingIntent(R.id.dropdown, pending)
}
